/*
 * Plain holder for a payment option: its type, plus the title and description shown to the user.
 */
package com.welmenex.irib.billing.iab;

public final class PaymentMethod {

    public enum PaymentType
    {
    	BANK,
        GOOGLE,
        BAZAAR,
        JHUB,
        MYKET,
    	TCI,
    	IRANAPPS,
    	IRANCELL
    }
    
    public PaymentType type;
    public String title;
    public String description;
	
}
