package jlms.util;

/**
 * An expiration date as the license file gives it, or unlimited.
 */
public class JLMSDate {
    private String date;

    private boolean unlimited;

    /**
     * Creates a date without a value; see {@link #setUnlimited(boolean)}.
     */
    public JLMSDate() {
    }

    /**
     * @param date the date as the license file gives it
     */
    public JLMSDate(String date) {
        this.date = date;
    }

    /**
     * @return the date as the license file gives it
     */
    public String getDate() {
        return date;
    }

    /**
     * @return true if the date never expires
     */
    public boolean isUnlimited() {
        return unlimited;
    }

    /**
     * @param unlimited true if the date never expires
     */
    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
}
