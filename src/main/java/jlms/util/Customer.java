package jlms.util;

/**
 * The customer a license is issued to. Only the values that are read are kept.
 */
public class Customer {
    private final String firstName;

    private final String lastName;

    private final String department;

    private final String projectName;

    private final String mailAddress;

    /**
     * The arguments not named below are not kept.
     *
     * @param firstName the first name
     * @param lastName the last name
     * @param department the department
     * @param projectName the project name
     * @param mailAddress the mail address
     */
    public Customer(String code, String firstName, String lastName, boolean flag1, String text1, String text2,
            String department, String text3, String projectName, String mailAddress, String text4, boolean flag2,
            Object other) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.department = department;
        this.projectName = projectName;
        this.mailAddress = mailAddress;
    }

    /** @return the first name */
    public String getFirstName() {
        return firstName;
    }

    /** @return the last name */
    public String getLastName() {
        return lastName;
    }

    /** @return the mail address */
    public String getMailAddress() {
        return mailAddress;
    }

    /** @return the department */
    public String getDepartment() {
        return department;
    }

    /** @return the project name */
    public String getProjectName() {
        return projectName;
    }
}
