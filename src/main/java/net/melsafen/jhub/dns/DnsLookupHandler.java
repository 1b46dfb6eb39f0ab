/*
 * Handles calls through a dynamic proxy around an ApiService. While HostConfig's host or
 * ApiSession's base URL is still null, each call first runs HostResolveTask on a separate
 * single-thread executor and polls it until it finishes. The task queries the device's IPv4 DNS
 * servers, or public fallbacks, and stores the first answer of two lookups into HostConfig and
 * ApiSession. The target method is then invoked reflectively.
 */
package net.melsafen.jhub.dns;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import net.melsafen.dns.DnsQuestion;
import net.melsafen.dns.DnsResolver;
import net.melsafen.jhub.api.ApiService;
import net.melsafen.jhub.api.ApiSession;
import net.melsafen.jhub.jstore.host.HostConfig;

public final class DnsLookupHandler implements InvocationHandler {
    private static String TAG = "DNSLookUpInterceptor";

    public DnsLookupHandler(ApiService target) {
        this.target = target;
    }

    private ApiService target;

    @Override
    public final Object invoke(Object proxy, Method method, final Object[] args) throws Throwable {

        // Once both values are set, calls go straight to the target. While either stays null, the
        // lookup repeats on every call.
        if (HostConfig.getHost() == null || ApiSession.getBaseUrl() == null) {

            // just execute on different thread

            HostResolveTask callable = new HostResolveTask();
            // The task is wrapped in a FutureTask so its completion can be polled with isDone
            // instead of waiting in get.
            FutureTask future = new FutureTask(callable);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(future);
            // The caller's thread is held until the task finishes. Exceptions from sleep are
            // swallowed, so the loop only ends when the task is done.
            while (true) {
                try {
                    if (future.isDone()) {
                        executor.shutdown();
                        break;
                    }
                    Thread.sleep(50);
                    Thread.yield();
                } catch (Exception e) {
                }
            }
        }

        try {
            // Arguments are forwarded as given. InvocationTargetException is unwrapped so callers
            // see the target's own exception.
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private final class HostResolveTask implements Callable {

        @Override
        public final Object call() throws Exception {
            // Never empty, because getDnsServers adds fallbacks when it finds no IPv4 server.
            String[] servers = getDnsServers();
            try {
                DnsResolver resolver = new DnsResolver(servers, servers.length);
                /* try resolving the HTTPS host */
                try {
                    // Each query has its own try, so a failed host lookup still lets the base URL
                    // lookup run. Double quotes are removed from the first answer's data before it
                    // is stored.
                    HostConfig.setHost(resolver.query(new DnsQuestion("mobile.store.example"))
                            .answers.firstElement().data.toString().replaceAll("\"", ""));
                } catch (Exception e) {
                }

                /* try resolving base url */
                try {
                    // Stored as returned, without removing quotes.
                    ApiSession.setBaseUrl(resolver.query(new DnsQuestion("sdk.store.example"))
                            .answers.firstElement().data.toString());
                } catch (Exception e) {
                }
                // Closes the resolver's socket after both queries. This is skipped if the resolver
                // constructor throws.
                resolver.transport.socket.close();
                resolver.transport = null;

            } catch (Exception e) {
            }

            // invoke ignores this value and only waits for completion.
            return Thread.currentThread().getName();
        }

    }

    /**
     * Reads net.dns1 through net.dns4 by calling SystemProperties.get reflectively. If reflection
     * fails, the set stays empty and the fallbacks are used.
     */
    private static String[] getDnsServers() {
        Set servers = new HashSet();
        try {
            Method props = Class.forName("android.os.SystemProperties")
                    .getMethod("get", new Class[]{String.class});
            String[] keys = {"net.dns1", "net.dns2", "net.dns3", "net.dns4"};

            for (int i = 0; i < 4; i++) {
                String val = (String)props.invoke(null, keys[i]);
                if (val != null && (val.matches("^\\d+(\\.\\d+){3}$")
                        || val.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$"))
                        && !servers.contains(val))
                    servers.add(val);
            }
        } catch (Exception e) {
        }

        // keep IPv4 servers only, falling back to public resolvers
        Set v4 = new HashSet();
        // Only entries containing a dot, meaning the IPv4 forms, are kept.
        for (Object server : servers)
            if (((String)server).contains("."))
                v4.add(server);
        // With no usable IPv4 server, two public resolvers are used.
        if (v4.size() == 0) {
            v4.add("8.8.8.8");
            v4.add("8.8.4.4");
        }
        // HashSet iteration order decides the server order passed to the resolver.
        return (String[])v4.toArray(new String[0]);
    }
}
