/*
 * Checks UserToGroupMap against the group file src/test/groups.txt, so every expected value
 * depends on that file's contents. Each case builds a map through the helper map, which calls
 * initialize(user, domain, file), and then reads the unique name and the last error id. A user
 * with several groups gets them joined by colons. An unmapped user gets zero groups with
 * NoGroupsSpecified. A path that does not exist gives NoGroupFileSpecified and an empty unique
 * name.
 */
package com.pelvaro.nfuse;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UserToGroupMapTest
{
    private static final String FILE = "src/test/groups.txt";

    private static UserToGroupMap map(String user, String domain, String file) throws Exception
    {
        UserToGroupMap map = new UserToGroupMap();
        map.initialize(user, domain, file);
        return map;
    }

    @Test
    public void exactAndWildcardLines() throws Exception
    {
        UserToGroupMap alice = map("Alice", "farm", FILE);
        assertEquals("ADMINS:STAFF", alice.getUniqueName());
        assertEquals("NoError", alice.getLastErrorId());
        assertEquals("GUESTS", map("dave", "FARM", FILE).getUniqueName());
        assertEquals("STAFF", map("carol", "OTHER", FILE).getUniqueName());
    }

    @Test
    public void unmappedUserAndMissingFile() throws Exception
    {
        UserToGroupMap erin = map("erin", "OTHER", FILE);
        assertEquals(0, erin.getNumberOfGroups());
        assertEquals("NoGroupsSpecified", erin.getLastErrorId());
        UserToGroupMap missing = map("alice", "FARM", "src/test/no-such-groups.txt");
        assertEquals("NoGroupFileSpecified", missing.getLastErrorId());
        assertEquals("", missing.getUniqueName());
    }
}
