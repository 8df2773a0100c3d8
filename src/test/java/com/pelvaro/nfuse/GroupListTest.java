/*
 * Checks the group list template against the farm that PortalServer starts. A query with a group
 * name and a domain should list only that group's folders and applications. A RequestAppData built
 * from GroupCredentials should come back from a marshal and unmarshal round trip with exactly its
 * filled group slots. A query missing either the domain or the group names should show the
 * matching PNException message in the page.
 */
package com.pelvaro.nfuse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelvaro.xml.NFuseProtocol.Group;
import com.pelvaro.xml.NFuseProtocol.NFuseProtocolMarshaller;
import com.pelvaro.xml.NFuseProtocol.RequestAppData;

public class GroupListTest
{
    /**
     * Every query in this class starts with this template selector, and the other fields are
     * appended after it with '&'.
     */
    private static final String LIST = "NFuse_Template=grouplist.htm";

    @BeforeClass
    public static void start() throws Exception
    {
        // PortalServer.start returns at once when it has already run, so each test class can call
        // it without starting a second server.
        PortalServer.start();
    }

    @Test
    public void listsTheMappedGroupsApplications() throws Exception
    {
        UserToGroupMap map = new UserToGroupMap();
        map.initialize("alice", "FARM");
        // The group name sent is whatever unique name the map builds for alice in FARM, so the
        // test follows any change in how that name is formed.
        String groups = LIST + "&NFuse_GroupNames=" + map.getUniqueName() + "&NFuse_Domain=FARM";

        String page = PortalServer.page(groups);
        // Without a current folder the page lists folders; %5C is the URL-encoded backslash, so
        // the Office link points at the folder \Office.
        assertTrue(page, page.contains("NFuse_CurrentFolder=%5COffice\">Office</a>"));
        assertTrue(page, !page.contains("Farm Desktop") && !page.contains("Public Notes"));
        // Opening \Office should list its two applications, each as display name with the short
        // name in parentheses, and nothing from other folders.
        page = PortalServer.page(groups + "&NFuse_CurrentFolder=%5COffice");
        assertTrue(page, page.contains("Word Processor (Writer)") && page.contains("Spreadsheet (Sheets)"));
        assertTrue(page, !page.contains("Tools") && !page.contains("Calc"));
    }

    @Test
    public void requestLeavesUnusedGroupSlotsOut() throws Exception
    {
        GroupCredentials credentials = new GroupCredentials();
        credentials.addGroupName("STAFF");
        assertEquals(1, credentials.getGroupNamesListSize());
        RequestAppData request = new RequestAppData();
        request.Group = new Group();
        // The array is sized from the list size, one here, so no empty trailing slot is
        // marshalled.
        request.Group.GroupName = new String[credentials.getGroupNamesListSize()];
        request.Group.GroupName[0] = credentials.getFirstGroupName();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NFuseProtocolMarshaller writer = new NFuseProtocolMarshaller();
        writer.Initialize(out);
        request.Marshall(writer, null);
        // A second marshaller parses the bytes the first wrote, and the cast holds only if the
        // message type survives the round trip.
        RequestAppData read = (RequestAppData) new NFuseProtocolMarshaller()
                .MessageDataReceived(new ByteArrayInputStream(out.toByteArray()));
        assertArrayEquals(new String[] { "STAFF" }, read.Group.GroupName);
    }

    @Test
    public void errorPages() throws Exception
    {
        String page = PortalServer.page(LIST + "&NFuse_GroupNames=STAFF");
        // The expected text is built by PNException itself, so a wording change in the message
        // does not break the test.
        assertTrue(page, page.contains(new PNException("CredentialsNeeded", "NFUSE_DOMAIN").getMessage()));
        page = PortalServer.page(LIST + "&NFuse_Domain=FARM");
        assertTrue(page, page.contains(new PNException("GroupCredentialsNotSet", "NFUSE_GROUPNAMES").getMessage()));
    }
}
