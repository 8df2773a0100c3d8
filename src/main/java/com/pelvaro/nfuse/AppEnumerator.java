package com.pelvaro.nfuse;

import java.util.Enumeration;
import java.util.Vector;

/**
*  <code>AppEnumerator</code> is a helper class to
*  enumerate apps and folders presented by an web interface application list.
*  It's possible to enumerate app and folder lists in folders, or with all
*  sublevel items flatened to one list.
*  <p>
** This is an iteration method that hides the Vector type and hierarchy from <code>AppList</code>.
 *
  */
 public class AppEnumerator extends WebPNObject
{
        /**
         * The tree is built once in the constructor. Folder names are matched case-insensitively,
         * and each keeps the spelling of the first app that introduced it.
         */
        private FolderNode rootFolder;
        /**
         * Cursor for nextApp and hasMoreApps, as an index into the apps of
         * currentFolderNodeForAppEnum. It persists only while callers keep passing the same path
         * string, ignoring case. Any other string starts over at the first app, even one naming
         * the same folder, such as "\A" instead of "A".
         */
        private int currentAppIndexForAppEnum;
        private String currentFolderNameForAppEnum;
        private FolderNode currentFolderNodeForAppEnum;
        /**
         * Flat enumeration runs one step ahead: this holds the app that the next nextAppFlat call
         * returns, or null once the subtree is exhausted. The per-folder positions live in
         * FolderNode.currentApp and FolderNode.currentFolder.
         */
        private App currentAppForFlatAppEnum;
        private String currentFolderNameForFlatAppEnum;
        private FolderNode currentFolderNodeForFlatAppEnum;
        /**
         * Cursor for nextFolder and hasMoreFolders, with the same restart rule as the app cursor.
         * The three cursors are independent, but each remembers only one folder, so alternating
         * between two paths restarts each of them every time.
         */
        private int currentSubfolderIndexForFolderEnum;
        private String currentFolderNameForFolderEnum;
        private FolderNode currentFolderNodeForFolderEnum;


        AppEnumerator(Vector apps) throws PNException{
                this(apps, false);
        }

        /**
         * Builds the folder tree from a Vector whose elements must all be App. Paths use backslash
         * separators. One leading backslash is skipped and a trailing one is ignored, so "\A\B",
         * "A\B" and "A\B\" land in the same folder. A null or empty folder puts the app in the
         * root.
         */
        AppEnumerator(Vector apps, boolean rethrow) throws PNException
        {
                super(rethrow);
                rootFolder = new FolderNode();
                rootFolder.isRoot = true;

                for (Enumeration e = apps.elements() ; e.hasMoreElements() ;)
                {
                        App app = (App) e.nextElement();

                        String thisAppFolder = app.getFolder();

                        if (thisAppFolder == null)
                                thisAppFolder = "";

                        int startpos = 0, endpos = 0;
                        int appFolderLen = thisAppFolder.length();

                        FolderNode currFolder = rootFolder;
                        if (appFolderLen > 0 && thisAppFolder.charAt(0) == '\\')
                                startpos++;

                        // Each pass counts the app in the folder it is leaving, then steps into
                        // the next segment. With the increment after the loop, every folder on the
                        // path counts the app once: for "\A\B", the root, A and B each gain one,
                        // which is what getNumAppsFlat reports.
                        while (startpos < appFolderLen)
                        {
                                // for this app, this will trace down the tree and add missing folder and app to the tree structure
                                currFolder.numContainedApps++;

                                endpos = startpos;
                                while (endpos < appFolderLen)
                                {
                                        if (thisAppFolder.charAt(endpos) == '\\')
                                                break;
                                        endpos++;
                                }

                                // Two adjacent backslashes yield an empty segment, which becomes a
                                // folder named "".
                                String currFolderName = thisAppFolder.substring(startpos, endpos);
                                startpos = endpos;
                                // Skip the separator so the next segment starts after it. At the
                                // end of the string startpos equals the length and the loop ends.
                                if (startpos < appFolderLen)
                                        startpos++;

                                boolean alreadyAdded = false;
                                if (currFolder.folders != null)
                                {
                                        for (Enumeration subfolders = currFolder.folders.elements() ; subfolders.hasMoreElements() ;)
                                        {
                                                FolderNode f = (FolderNode)subfolders.nextElement();
                                                if (currFolderName.equalsIgnoreCase(f.folderName))
                                                {
                                                        alreadyAdded = true;
                                                        currFolder = f;
                                                        break;
                                                }
                                        }
                                }
                                else
                                {
                                        // A node without subfolders gets its list here;
                                        // alreadyAdded stays false, so the segment is added just
                                        // below.
                                        currFolder.folders = new Vector<FolderNode>();
                                }

                                if (!alreadyAdded)
                                {
                                        FolderNode newFolder = new FolderNode();
                                        newFolder.folderName = currFolderName;
                                        newFolder.parentFolder = currFolder;
                                        currFolder.folders.addElement(newFolder);
                                        currFolder = newFolder;
                                }
                        }

                        currFolder.numContainedApps++;

                        if (currFolder.apps == null) {
                                currFolder.apps = new Vector<App>();
                        }

                        // now that the folder exists in tree, add current app to folder

                        currFolder.apps.addElement(app);
                }
        }

        /**
         * Moves the flat cursor to the next app of the subtree, depth first. A folder's own apps
         * come before those of its subfolders, and subfolders are visited in insertion order.
         * Returns false, with currentAppForFlatAppEnum null, when the walk is done.
         * currentFolderNodeForFlatAppEnum must be non-null on entry.
         */
        private boolean advanceAppFlat()
        {
                while (true)
                {
                        // is there another app in the current folder?
                        if (currentFolderNodeForFlatAppEnum.apps != null
                                        && currentFolderNodeForFlatAppEnum.currentApp < currentFolderNodeForFlatAppEnum.apps.size())
                        {
                                currentAppForFlatAppEnum = currentFolderNodeForFlatAppEnum.apps.elementAt(currentFolderNodeForFlatAppEnum.currentApp);
                                currentFolderNodeForFlatAppEnum.currentApp++;

                                return true;
                        }
                        else if (currentFolderNodeForFlatAppEnum.folders != null
                                        && currentFolderNodeForFlatAppEnum.currentFolder < currentFolderNodeForFlatAppEnum.folders.size())
                        {
                                // there is a sub-folder to descend into
                                currentFolderNodeForFlatAppEnum.currentFolder++;
                                // The parent's currentFolder was already incremented, so climbing
                                // back later resumes at the next sibling. The child's cursors and
                                // start mark are reset because they may still hold values from an
                                // earlier enumeration that was left unfinished.
                                currentFolderNodeForFlatAppEnum = currentFolderNodeForFlatAppEnum.folders.elementAt(currentFolderNodeForFlatAppEnum.currentFolder - 1);
                                currentFolderNodeForFlatAppEnum.currentApp = 0;
                                currentFolderNodeForFlatAppEnum.currentFolder = 0;
                                currentFolderNodeForFlatAppEnum.isFlatEnumStart = false;
                        }
                        else
                        {
                                // did we return to the place we started the search?
                                if (currentFolderNodeForFlatAppEnum.isFlatEnumStart)
                                {
                                        // enumeration for this folder is over
                                        currentAppForFlatAppEnum = null;
                                        // Clearing the start mark lets a later enumeration that
                                        // starts higher up pass through this node instead of
                                        // stopping here.
                                        currentFolderNodeForFlatAppEnum.isFlatEnumStart = false;
                                        return false;
                                }

                                // if this is the root folder, we've returned to the place we started
                                if (currentFolderNodeForFlatAppEnum.isRoot)
                                {
                                        // we've completed a trip through the tree
                                        currentAppForFlatAppEnum = null;
                                        // The root has no parent, so the climb has to stop here in
                                        // any case.
                                        return false;
                                }

                                // go back up to the parent, if its not the root
                                currentFolderNodeForFlatAppEnum = currentFolderNodeForFlatAppEnum.parentFolder;
                        }
                }
        }


        // finds the specified folder, returns null if not found
        private FolderNode findFolder(String folderPath)
        {
                // Walks the tree one segment at a time, parsing the path the same way as the
                // constructor, so any path accepted there resolves here. An empty path or a lone
                // "\" returns the root. A null path throws NullPointerException at length().
                int startpos = 0, endpos;
                FolderNode currFolder = rootFolder;
                int pathLen = folderPath.length();

                if (pathLen > 0 && folderPath.charAt(0) == '\\') {
                        startpos++;
                }

                while (startpos < pathLen)
                {
                        endpos = startpos;
                        while (endpos < pathLen)
                        {
                                if (folderPath.charAt(endpos) == '\\')
                                        break;
                                endpos++;
                        }
                        String sFoldername = folderPath.substring(startpos, endpos);
                        startpos = endpos;
                        if (startpos < pathLen)     // if we're not already at the end
                                startpos++;     //    advance past the slash


                        if (currFolder.folders == null) {
                                return null;       // this folder doesn't contain any folders...
                        }

                        boolean bFound = false;
                        for (Enumeration subfolders = currFolder.folders.elements() ; subfolders.hasMoreElements() ;)
                        {
                                FolderNode f = (FolderNode)subfolders.nextElement();
                                // Case-insensitive, matching how the constructor merged folder
                                // names.
                                if (sFoldername.equalsIgnoreCase(f.folderName))  // is this the folder?
                                {
                                        bFound = true;
                                        currFolder = f;
                                        break;
                                }
                        }
                        if (bFound == false) {
                                return null;
                        }
                }

                return currFolder;
        }


        /**
        * Returns the number of applications in the specified folder
        *
        * @param folderPath    <code>String</code> specifying the folder name
        *
        * @return number of applications
        */
        public int getNumApps(String folderPath)
        {
                // Counts only apps placed directly in the folder. An unknown path, or a folder
                // holding only subfolders, gives 0.
                FolderNode currFolder = findFolder(folderPath);
                if (currFolder == null) {
                        return 0;
                }

                if (currFolder.apps == null) {
                        return 0;
                }
                return currFolder.apps.size();
        }



        /**
        * Returns the number of applications contained in the
        * specified folder and all of its sub-folders.
        * 
        * 
        * @param folderPath <code>String</code> specifying the folder name
        * @return number of applications
        */
        public int getNumAppsFlat(String folderPath)
        {
                FolderNode currFolder = findFolder(folderPath);
                if (currFolder == null) {
                        return 0;
                }

                // Includes the folder's own apps and all nested ones; the count was accumulated
                // while the tree was built.
                return currFolder.numContainedApps;
        }



        /**
        * Returns the number of sub-folders in the specified
        * folder.
        * <p>
        * @param folderPath <code>String</code> specifying the folder name
        * @return number of folders
        */
        public int getNumFolders(String folderPath)
        {
                // Direct subfolders only; an unknown path gives 0.
                FolderNode currFolder = findFolder(folderPath);
                if (currFolder == null) {
                        return 0;
                }

                if (currFolder.folders == null) {
                        return 0;
                }

                return currFolder.folders.size();
        }

        /**
        * Returns a boolean specifying if there are
        * more application objects to retrieve from
        * the specified folder.
        *
        * @param folderPath <code>String</code> specifying the folder name
        *
        * @return <code>true</code> or <code>false</code>
        */
        public boolean hasMoreApps(String folderPath)
        {
                // Peeks without advancing, so the app nextApp would return is not consumed. On a
                // new path it still resets the cursor to the first app.
                if (searchNextApp(folderPath, false) == null) {
                        return false;
                }

                return true;
        }


        /**
        * Returns a boolean specifying if there are more applications
        * object to retrieve from the specified folder or one of its
        * sub-folders.
        * <p>
        *
        * If there are no more applications, this method will return false.
        *
        * @param folderPath <code>String</code> specifying the folder name
        *
        * @return <code>true</code> or <code>false</code>
        */
        public boolean hasMoreAppsFlat(String folderPath)
        {
                // For the same path as the running flat enumeration (ignoring case), this only
                // reports the prefetched app. After exhaustion it keeps returning false until a
                // different path string is passed.
                if (currentFolderNameForFlatAppEnum != null && currentFolderNameForFlatAppEnum.equalsIgnoreCase(folderPath))
                {
                        if (currentAppForFlatAppEnum == null) {
                                return false;
                        }
                        else {
                                return true;
                        }
                }
                else
                {
                        // Any other path starts a new enumeration at that folder and prefetches
                        // its first app. Nothing is consumed, so a following nextAppFlat on the
                        // same path returns that app.
                        currentFolderNodeForFlatAppEnum = findFolder(folderPath);
                        if (currentFolderNodeForFlatAppEnum == null)
                        {
                                currentFolderNameForFlatAppEnum = null;
                                return false;
                        }

                        // Reset the start node's own cursors and mark it, so advanceAppFlat stops
                        // when the walk climbs back here instead of continuing into its siblings.
                        currentFolderNodeForFlatAppEnum.currentApp = 0;
                        currentFolderNodeForFlatAppEnum.currentFolder = 0;
                        currentFolderNameForFlatAppEnum = folderPath;
                        currentFolderNodeForFlatAppEnum.isFlatEnumStart = true;

                        return advanceAppFlat();
                }
        }


        /**
         * Returns a boolean specifying if there are more subfolders in the
         * specified folder.
         *
         * <p>
         * If there are no more subfolders, this method will return false.
         *
         *
         * @param folderPath <code>String</code> specifying the folder name
         *
         * @return <code>true</code> or <code>false</code>
         */
        public boolean hasMoreFolders(String folderPath)
        {
                if (searchNextFolder(folderPath, false) == null) {
                        return false;
                }
                return true;
        }



        /**
         * Returns the next Application Object in the specified folder in the
         * object.
         *
         * <p>
         * If there are no more applications to enumerate, this method will return null.
         *
         *
         * @param   folderPath <code>String</code> specifying the folder name
         *
         * @return  <code>App</code> object
         */
        public App nextApp(String folderPath)
        {
                return searchNextApp(folderPath, true);
        }



        /**
         * Returns the next Application Object in the specified folder or
         * any of its sub-folders.
         *
         * <p>
         * If there are no more applications to enumerate, this method will return null.
         *
         *
         * @param   folderPath <code>String</code> specifying the folder name
         *
         * @return  <code>App</code> object
         */
         public App nextAppFlat(String folderPath)
         {
                 App ret = null;

                 if (currentFolderNameForFlatAppEnum != null && currentFolderNameForFlatAppEnum.equalsIgnoreCase(folderPath))
                 {
                         // Return the prefetched app and prefetch the one after it. Once ret is
                         // null the enumeration stays exhausted for this path. Example: with apps
                         // X then Y, successive calls return X, Y, null, null.
                         ret = currentAppForFlatAppEnum;
                         if (ret != null) {
                                 advanceAppFlat();
                         }
                 }
                 else
                 {
                         currentFolderNodeForFlatAppEnum = findFolder(folderPath);
                         if (currentFolderNodeForFlatAppEnum == null) {
                                 currentFolderNameForFlatAppEnum = null;
                                 return null;
                         }

                         currentFolderNameForFlatAppEnum = folderPath;
                         currentFolderNodeForFlatAppEnum.currentApp = 0;
                         currentFolderNodeForFlatAppEnum.currentFolder = 0;
                         currentFolderNodeForFlatAppEnum.isFlatEnumStart = true;

                         // The first advance fetches the app to return and the second prefetches
                         // the next one. This leaves the same state that the branch above reaches
                         // after one call.
                         advanceAppFlat();
                         ret = currentAppForFlatAppEnum;
                         advanceAppFlat();
                 }

                 return ret;
           }


        /**
         * Returns the next subfolder in the specified
         * folder in the object.
         *
         * <p>
         * If there are no more folders to enumerate, this method will return null.
         *
         *
         * @param   folderPath <code>String</code> specifying the folder name
         *
         * @return  <code>String</code> specifying the subfolder.
         */
        public String nextFolder(String folderPath)
        {
                return searchNextFolder(folderPath, true);
        }

        /**
         * Returns the next subfolder in the specified
         * folder in the object. The name is URL encoded.
         *
         *
         * @param   folderPath <code>String</code> specifying the folder name
         *
         * @return  <code>String</code> specifying the subfolder.
         */
         public String nextFolderUrlEncoded(String folderPath)
         {
                 // Null is passed through, so the end of enumeration looks the same as in
                 // nextFolder.
                 String sFolder = nextFolder(folderPath);
                 if (sFolder != null) {
                   return Utilities.urlEncode(sFolder);
                 }

                 return null;
        }


        /**
         * Shared by hasMoreApps (bAdvance false, a peek) and nextApp (bAdvance true). Returns the
         * app at the cursor, or null at the end.
         */
        private App searchNextApp(String folderPath, boolean bAdvance)
        {    
                if (currentFolderNameForAppEnum != null && currentFolderNameForAppEnum.equalsIgnoreCase(folderPath))
                {
                        if (currentFolderNodeForAppEnum.apps != null && currentFolderNodeForAppEnum.apps.size() > currentAppIndexForAppEnum) {
                                App a = currentFolderNodeForAppEnum.apps.elementAt(currentAppIndexForAppEnum);
                                if (bAdvance) {
                                        currentAppIndexForAppEnum++;
                                }

                                return a;
                        }

                        return null;
                }
                else
                {
                        currentFolderNodeForAppEnum = findFolder(folderPath);
                        if (currentFolderNodeForAppEnum == null) {
                                currentFolderNameForAppEnum = null;
                                return null;
                        }

                        currentFolderNameForAppEnum = folderPath;

                        // The first call on a folder returns element 0. The index becomes 1 only
                        // when advancing, so a peek leaves that element in place. A folder without
                        // apps leaves the index untouched; the size check above then always fails
                        // for that path.
                        if (!(currentFolderNodeForAppEnum.apps == null || currentFolderNodeForAppEnum.apps.size() < 1))
                        {
                                if (bAdvance) {
                                        currentAppIndexForAppEnum = 1;
                                }
                                else {
                                        currentAppIndexForAppEnum = 0;
                                }
                                return currentFolderNodeForAppEnum.apps.elementAt(0);
                        }
                }
                return null;
        }

	/**
	 * searchNextFolder
	 * @param folderPath folder to enumerate the subfolders of
	 * @param bAdvance whether to move past the returned subfolder
	 * @return folder
	 */
        private String searchNextFolder(String folderPath, boolean bAdvance)
        {
                // Same cursor scheme as searchNextApp, but over subfolder names. The returned name
                // is the stored spelling, which may differ in case from the path the caller built.
                if (currentFolderNameForFolderEnum != null && currentFolderNameForFolderEnum.equalsIgnoreCase(folderPath))
                {
                        if (currentFolderNodeForFolderEnum.folders != null && currentFolderNodeForFolderEnum.folders.size() > currentSubfolderIndexForFolderEnum)
                        {
                                String s = currentFolderNodeForFolderEnum.folders.elementAt(currentSubfolderIndexForFolderEnum).folderName;
                                if (bAdvance){
                                        currentSubfolderIndexForFolderEnum++;
                                }
                                return s;
                        }
                        else{
                                return null;
                        }
                }
                else
                {
                        currentFolderNodeForFolderEnum = findFolder(folderPath);
                        if (currentFolderNodeForFolderEnum == null) {
                                currentFolderNameForFolderEnum = null;
                                return null;
                        }

                        currentFolderNameForFolderEnum = folderPath;

                        if (currentFolderNodeForFolderEnum.folders == null) {
                                return null;
                        }
                        else
                        {
                                if (currentFolderNodeForFolderEnum.folders.size() < 1) {
                                        return null;
                                }

                                // An index of 1 means element 0 has been handed out; 0 leaves it
                                // for the next call.
                                if (bAdvance) {
                                        currentSubfolderIndexForFolderEnum = 1;
                                }
                                else {
                                        currentSubfolderIndexForFolderEnum = 0;
                                }

                                return (currentFolderNodeForFolderEnum.folders.elementAt(0).folderName);
                        }
                }
        }
}
