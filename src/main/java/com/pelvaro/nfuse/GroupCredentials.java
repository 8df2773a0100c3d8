package com.pelvaro.nfuse;

import java.util.Vector;

/**
 * Implements simple group credential as a client
 * uses it for authentication with nfuse web pn
 */
public class GroupCredentials extends Credentials {
    /**
     * group names
     */
    private String[] groupNames;

    /**
     * domain
     */
    private String domain;

    /**
     * domain type
     */
    private String domainType;

    /**
     * number of group names
     */
    private int numGroupNames;

    /**
     * current group name index
     */
    private int currentGroupNameIndex;

    /**
     * <code>true</code> if group name initialized, <code>false</code> otherwise
     */
    private boolean initialized = false;

    /**
     * default constructor
     */
    public GroupCredentials () {
        this(false);
    }

    /**
     * constructor for creating credentials that optionally
     * throw their errors on
     * @param rethrow indicate if errors of these credentials
     * are thrown on instead of kept as the last error
     */
    public GroupCredentials (boolean rethrow) {
        super(rethrow);
    }

    /**
     * add group name
     *
     * @param groupName
     */
    public void addGroupName(String groupName) {
        if (groupNames == null) {
            groupNames = new String[1];
            numGroupNames = 0;
        }
        if (groupNames.length == numGroupNames) {
            String[] tempNames = new String[numGroupNames + 1];
            System.arraycopy(groupNames, 0, tempNames, 0, numGroupNames);
            groupNames = tempNames;
        }

        groupNames[numGroupNames] = groupName;

        numGroupNames++;
    }

    /**
     * get the domain
     * @return domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     * get the domain type
     * @return domain type
     */
    public String getDomainType() {
        return domainType;
    }

    /**
     * get the first group name
     *
     * @return group name (string)
     */
    public String getFirstGroupName() {
        // Sets the cursor to 1 so that getNextGroupName continues from the second name. An empty
        // array falls into the catch and returns null.
        try {
            if (groupNames == null) {
                return null;
            }

            // set the index to 1 as we return the first element
            currentGroupNameIndex = 1;

            return groupNames[0];
        }
        catch (Throwable t) {}

        return null;
    }

    /**
     * get the group name at the specified index
     *
     * @param index
     * @return group name (String)
     */
    public String getGroupNameAt(int index) {
        try {
            // A negative or out-of-range index returns null instead of throwing.
            if (groupNames[index] != null) {
                return groupNames[index];
            }
        }
        catch (Throwable t) {}

        return null;
    }

    /**
     * get the group names lists size
     *
     * @return the size of list (integer)
     */
    public int getGroupNamesListSize() {
        return groupNames.length;
    }

    /**
     * get the next group name using the iteration context
     *
     * @return group name (String)
     */
    public String getNextGroupName() {
        try {
            // Returns null at the first null slot or past the end without moving the cursor, so
            // further calls keep returning null.
            if (groupNames[currentGroupNameIndex] != null) {
                currentGroupNameIndex++;
                return groupNames[currentGroupNameIndex - 1];
            }
        }
        catch (Throwable t) {}

        return null;
    }

    /**
     * set the domain
     * @param domain to set
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * set the domain type
     * @param domainType to set
     */
    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    /**
     * set group names from a vector
     *
     * @param groupNamesVector
     */
    public void setGroupNames(Vector groupNamesVector) {
        String[] groupNamesArray = null;

        // A null or empty vector leaves the current names unchanged.
        if (groupNamesVector != null && groupNamesVector.size() > 0) {
            groupNamesArray = new String[groupNamesVector.size()];

            groupNamesVector.copyInto(groupNamesArray);

            setGroupNames(groupNamesArray);
        }
    }

    /**
     * Set group names
     * @param groups
     */
    public void setGroupNames(String[] groups) {
        // The caller's array is stored by reference, so later changes to it show here. groups must
        // not be null.
        groupNames = groups;
        numGroupNames = groupNames.length;
    }
}
