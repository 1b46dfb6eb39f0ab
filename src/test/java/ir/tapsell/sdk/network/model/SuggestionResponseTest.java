/*
 * Tests removeIneligible, which checks Gson-parsed suggestions against the packages installed on
 * the device. It returns the removed suggestions and leaves the kept ones in suggestions. Packages
 * are installed through Robolectric's shadow package manager. Titles are compared as ordered
 * lists, so both lists must keep the original order.
 */
package ir.tapsell.sdk.network.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;

import ir.tapsell.sdk.network.model.ad.StaticSuggestion;
import ir.tapsell.sdk.network.model.ad.Suggestion;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionResponseTest {
    /**
     * A concrete subclass fixes the type argument to StaticSuggestion in its superclass, so Gson
     * can resolve the element type that erasure would otherwise hide.
     */
    static final class Response extends SuggestionResponse<StaticSuggestion> {
    }

    @Test
    public void removeIneligibleFollowsTheInstalledPackageRules() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.player";
        // Version 5 equals one rule's minVersion and is below the other's, which shows the minimum
        // is inclusive.
        installed.versionCode = 5;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(context.getPackageManager()).installPackage(installed);
        // Per the expected results, a type 2 rule keeps a suggestion only when the named package
        // is installed at minVersion or higher. A type 3 rule keeps it only when the package is
        // absent, and a suggestion with no rule is kept.
        Response response = new Gson().fromJson("{\"suggestions\":["
                + "{\"title\":\"needs absent\",\"suggestionValidationRule\":{\"type\":2,\"packageName\":\"com.example.absent\"}},"
                + "{\"title\":\"needs player 5\",\"suggestionValidationRule\":{\"type\":2,\"packageName\":\"com.example.player\",\"minVersion\":5}},"
                + "{\"title\":\"needs player 6\",\"suggestionValidationRule\":{\"type\":2,\"packageName\":\"com.example.player\",\"minVersion\":6}},"
                + "{\"title\":\"without player\",\"suggestionValidationRule\":{\"type\":3,\"packageName\":\"com.example.player\"}},"
                + "{\"title\":\"no rule\"}]}", Response.class);

        List<StaticSuggestion> dropped = response.removeIneligible(context);

        assertEquals(List.of("needs absent", "needs player 6", "without player"), titles(dropped));
        assertEquals(List.of("needs player 5", "no rule"), titles(response.suggestions));
    }

    @Test
    public void ruleOfTypeThreeWithoutAPackageKeepsTheSuggestion() {
        Response response = new Gson().fromJson("{\"suggestions\":["
                + "{\"title\":\"without any\",\"suggestionValidationRule\":{\"type\":3}},"
                + "{\"title\":\"no rule\"}]}", Response.class);

        // A type 3 rule without a packageName names nothing that must be absent, so nothing is
        // removed.
        assertEquals(List.of(), titles(response.removeIneligible(RuntimeEnvironment.getApplication())));
        assertEquals(List.of("without any", "no rule"), titles(response.suggestions));
    }

    /**
     * Collects titles in list order so whole lists can be compared with List.of.
     */
    private static List<String> titles(List<StaticSuggestion> suggestions) {
        List<String> titles = new ArrayList<>();
        for (Suggestion<?> suggestion : suggestions)
            titles.add(suggestion.title);
        return titles;
    }
}
