/*
 * Holds one user entry as five public strings and converts it to and from a comma-separated line,
 * with the string constructor reading fields in toString's order.
 */
package com.sydalor.carguarantee.items;

public class ItemUser {
    public String lastName;
    public String name;
    public String personalCode;
    public String cmeLogin;
    public String cmePassword;

    public ItemUser(String lastName, String name, String personalCode, String cmeLogin,
                    String cmePassword)
    {
        this.lastName = lastName;
        this.name = name;
        this.personalCode = personalCode;
        this.cmeLogin = cmeLogin;
        this.cmePassword = cmePassword;
    }

    /**
     * Needs at least five pieces or an ArrayIndexOutOfBoundsException is thrown; "A,B,1,l,p" gives
     * lastName A and cmePassword p.
     */
    public ItemUser(String contactString)
    {
        // limit -1 keeps trailing empty fields so toString() output always parses back
        String[] parts = contactString.split(",", -1);
        this.lastName = parts[0];
        this.name = parts[1];
        this.personalCode = parts[2];
        this.cmeLogin = parts[3];
        this.cmePassword = parts[4];
    }

    @Override
    public String toString() {
        // Field order must match the indexes read in the string constructor.
        return this.lastName + "," + this.name + "," + this.personalCode + "," +
                this.cmeLogin + "," + this.cmePassword;
    }
}
