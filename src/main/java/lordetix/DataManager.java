/*
 * Loads a binary dataset from a bundled resource and turns its folder and item tables into string
 * lists for a browsing screen, either as a folder tree or as one flat list of all items.
 * getListItem rebuilds sBrowsList together with the parallel iBrowsListInfo, and later calls
 * decode those codes to reach a folder row or an item row; getItem then formats that row using the
 * table and view columns that getListItem left behind. Category filters are built through
 * getRootCategory, getListCategory and addCategoryForFilter, and a text query goes in sQuery.
 * findFiltredItems turns both into a set of item IDs and a set of folder rows that the list
 * builders consult. readFile must run first, and the system tables are found lazily by InitDS on
 * first use.
 */
package lordetix;

import com.weltabex.db.binary.DBDataset;
import com.weltabex.db.binary.ITable;
import com.weltabex.io.VirtualInputStream;
import com.weltabex.lang.DateTime;
import com.weltabex.lang.IntSet;
import com.weltabex.lang.IntVector;
import com.weltabex.lang.PVariant;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One instance keeps the open dataset, the current list, the tree selection path and the filter
 * state between calls; readFile wipes all of it through clear before loading.
 */
public class DataManager
{
    private String             sFileName      = "";

    private DBDataset          oDataset;
    /**
     * Set by readFile when free memory is at most ten times the resource size, and passed to the
     * dataset loader.
     */
    private boolean            bReadOnly;
    /**
     * getListItem and getItem decode iBrowsListInfo differently in each mode, so switching this
     * flag only makes sense before a fresh getListItem(-1) call.
     */
    public  boolean            bFlat          = false;             // False - Tree view, True - Flat view.
    private boolean            bFilterSet     = false;
    /**
     * True while the list holds root folders, which have no ".." entry; the tree navigation uses
     * it to decide whether index 0 means going up a level.
     */
    private boolean            bShowRoot      = true;

    private boolean            bAccessFiles;

    /**
     * Passed to each item table's FindByQuery; setting bQuerySet makes the next getListItem call
     * rerun findFiltredItems.
     */
    public  String             sQuery;                             // query for search in item tables
    public  boolean            bQuerySet      = false;

    /**
     * Item table of the folder last opened; getItem reads both the field names and the row values
     * from it.
     */
    private ITable             tabCurTable;                        // Table with items wher we are
    /**
     * Column IDs of tabCurTable whose ClassType row has Viewdbtype > 0, in ClassType row order;
     * getItem produces one line per entry.
     */
    private IntVector          viewField      = new IntVector();   // Field for view from current Table

    /**
     * One entry per tree level holding the selected list index at that level; the last entry is
     * the current selection returned by getSelected.
     */
    private IntVector          selectHistory  = new IntVector();   // In tree view: for store selected folder parents
    /**
     * These system tables are located by name in InitDS, and any table that is not found stays
     * null.
     */
    private ITable             tabFolder;
    private ITable             tabClassType;
    private ITable             tabGlobal;
    private ITable             tabCategory;
    private ITable             tabDebtors;

    private String[]           sBrowsList;
    /**
     * Tree view codes: a folder row is stored as itself, ".." as -1 for the root or as the parent
     * folder's row, and an item row r as -r-2, so row 0 becomes -2 and row 5 becomes -7.
     */
    private int[]              iBrowsListInfo;                     // In flat view: Table index  - upper 10 bit
                                                                   //               Row in Table - down 21 bit

    boolean                    bFilterRefresh = false;

    /**
     * Indexed by the position in the list last returned by getRootCategory; getListCategory and
     * addCategoryForFilter translate UI positions through it.
     */
    private int[]              iRootCategoryInfo;                  // (-1)=Debtors (-2)=New
    /**
     * Indexed by the position in the list last returned by getListCategory.
     */
    private int[]              iSubCategoryInfo;                   // (-1)=All - add for root (-2)=NewDay (-3)=NewWeek (-4)=NewMonth (-5)=AllDebt (-6-IdHuman)=Debtor
    /**
     * Chosen filter codes, either a category ID (0 or more) or one of the negative sub-category
     * codes; the same code can appear twice.
     */
    public  IntVector          vCategoryFiltred;

    /**
     * IDItem values that pass the filter; null means no filter is active, and empty means nothing
     * matched, in which case getListItem shows a placeholder.
     */
    private IntSet             setItemsFiltred;

    /**
     * tabFolder row indexes of folders that hold a matching item, plus all of their ancestors;
     * getFoldersForParent hides every other folder while this is set.
     */
    private IntSet             setFoldersFiltred;

    public DataManager()
    {
        bAccessFiles = false;
    }

    public String getName()
    {
        return sFileName;
    }
    
    /**
     * Only names starting with '.' are accepted and read from the class path; any other name
     * throws an IOException after the old state has already been cleared.
     */
    public void readFile(String sName) throws Exception
    {
        clear();

        sFileName = sName;

        oDataset = new DBDataset();

        // Collection is requested before free memory is measured, so the read-only decision sees
        // as much reclaimed space as the VM gives back.
        System.gc();
        Runtime oRuntime = Runtime.getRuntime();

        if (sName.charAt(0)=='.')
        {
            // Open file from MidP internal resource
            InputStream iStream = new DataInputStream(this.getClass().getResourceAsStream(sName));
            VirtualInputStream vStream = new VirtualInputStream(iStream, 1024);
            iStream.close();
            iStream = vStream;
            // For example, a 200000-byte resource with 1500000 bytes free gives 1500000 <=
            // 2000000, so the dataset loads read-only.
            bReadOnly = oRuntime.freeMemory()<=iStream.available()*10;

            BinaryStream workStream = new BinaryStream(iStream);
            oDataset.Load(workStream, bReadOnly);
        }
        else
            throw new IOException("Your don't open file.");
    }

    public boolean isReadOnly()
    {
        return bReadOnly;
    }

    /**
     * item -1 rebuilds the root list (tree) or the full item list (flat), -3 returns the current
     * list unchanged, and 0 or more selects that entry of the current list. A null result means an
     * item was chosen and getItem may now be called, or that an exception occurred, which is
     * printed.
     */
    public String[] getListItem(int item)
    {
        // findFiltredItems discards the old list and history, so the old index no longer points
        // anywhere and the list is rebuilt from the root.
        if (bFilterRefresh || bQuerySet)
        {
            findFiltredItems();
            item = -1;
        }

        // Without a list there is nothing to index, so any request becomes a rebuild.
        if (sBrowsList == null)
            item = -1;
        else if (item==-3)
            return sBrowsList;

        // The placeholder is stored as the list itself, so a later -3 call returns it as well.
        if (setItemsFiltred != null && setItemsFiltred.size() == 0)
        {
            sBrowsList = new String[1];
            sBrowsList[0] = "No Items for print.";
            
            return sBrowsList;
        }

        if (tabFolder == null)
            InitDS();

        try
        {
            if (bFlat)
            {
                // Flat View

                if (item==-1)
                {
                    bShowRoot = true;

                    Vector vecItemsName = new Vector();
                    IntVector vecItemsInfo = new IntVector();

                    int colDefault    = tabClassType.GetColumnIDByName("DefaultField");
                    int colClassType = tabClassType.GetColumnIDByName("IDClassdbtype");
                    int colFolderClassType  = tabFolder.GetColumnIDByName("IDClassdbtype");
                    int colFolderTableName  = tabFolder.GetColumnIDByName("ItemsTableName");
                    // Not reset for each folder, so a folder whose class type has no DefaultField
                    // > 0 row keeps the previous folder's column, or column 0 for the first
                    // folder.
                    int colDefaultField = 0;

                    // Folders are walked from the last row to the first, and so are the rows of
                    // each table, so the list comes out in reverse table order.
                    for (int i=tabFolder.GetRecordsCount() - 1; i >= 0; i--)
                    {
                        int iClassType = tabFolder.GetValueAtRow(i, colFolderClassType).getInt();

                        IntSet vRowFolders = tabClassType.FindInColumn(colClassType, new PVariant(iClassType), null);

                        // reinit view fields
                        tabCurTable = oDataset.OpenTable(tabFolder.GetValueAtRow(i, colFolderTableName).getString());

                        // Scanning from the end, the first ClassType row flagged DefaultField > 0
                        // gives the field whose value names each item.
                        for (int j=vRowFolders.size() - 1; j >= 0; j--)
                            if (tabClassType.GetValueAtRow(vRowFolders.elementAt(j), colDefault).getInt()>0)
                            {
                                colDefaultField = tabCurTable.GetColumnIDByName(
                                                                    tabClassType.GetValueAtRowEx(vRowFolders.elementAt(j), "FieldName").getString());
                                break;
                            }

                        if (setItemsFiltred == null)
                        {
                            for (int j = tabCurTable.GetRecordsCount() - 1; j >= 0; j--)
                            {
                                vecItemsName.addElement(tabCurTable.GetValueAtRow(j, colDefaultField).getString());
                                // Packs the folder row and the item row; folder 3 with row 10
                                // gives (3 << 21) | 10 = 6291466.
                                vecItemsInfo.addElement((i<<21)|j);
                            }
                        }
                        else if (tabCurTable.GetName().equals("People") == false)
                        {
                            int col = tabCurTable.GetColumnIDByName("IDItem");

                            for (int j = tabCurTable.GetRecordsCount() - 1; j >= 0; j--)
                            {
                                if (setItemsFiltred.indexOf(tabCurTable.GetValueAtRow(j, col).getInt(), 0) != -1)
                                {
                                    vecItemsName.addElement(tabCurTable.GetValueAtRow(j, colDefaultField).getString());
                                    vecItemsInfo.addElement((i<<21)|j);
                                }
                            }
                        }
                    }

                    sBrowsList    = new String[vecItemsName.size()];
                    iBrowsListInfo = new int[vecItemsInfo.size()];

                    for (int i=0; i < vecItemsName.size(); i++)
                    {
                        sBrowsList[i]    = (String)vecItemsName.elementAt(i);
                        iBrowsListInfo[i] = vecItemsInfo.elementAt(i);
                    }

                    return sBrowsList;
                }

                // In Flat View with work with Table not Folder
                int FolderIndex = (iBrowsListInfo[item] >> 21) & 0x000003FF;
                tabCurTable = oDataset.OpenTable(
                                        tabFolder.GetValueAtRowEx(FolderIndex, "ItemsTableName").getString());

                IntSet vRowFolders = tabClassType.FindInColumnEx("IDClassdbtype", tabFolder.GetValueAtRowEx(FolderIndex, "IDClassdbtype"), null);

                int colViewdbtype = tabClassType.GetColumnIDByName("Viewdbtype");

                // Rebuilt for the chosen item's folder so that getItem shows that table's visible
                // columns.
                viewField.removeAllElements();
                for (int j=0; j<vRowFolders.size(); j++)
                    if (tabClassType.GetValueAtRow(vRowFolders.elementAt(j), colViewdbtype).getInt()>0)
                    {
                        int temp = tabCurTable.GetColumnIDByName(
                                                    tabClassType.GetValueAtRowEx(vRowFolders.elementAt(j), "FieldName").getString());
                        viewField.addElement(temp);
                    }

                // The list stays as it is; getItem recovers the row from the low 21 bits of the
                // same code.
                return null;
            }
            else
            {
                // Tree View

                int colName = tabFolder.GetColumnIDByName("FolderName");
                // The root level lists the folders whose ParentFolderID is 0, after the folder
                // filter, and only their row numbers are stored, with no ".." entry.
                if (item==-1)
                {
                    // we set to root from menu
                    bShowRoot = true;

                    IntSet vRow = getFoldersForParent(0);

                    int count = vRow.size();

                    sBrowsList    = new String[count];
                    iBrowsListInfo = new int[count];
                    for (int i=0; i<count; i++)
                    {
                        iBrowsListInfo[i] = vRow.elementAt(i);
                        sBrowsList[i] = tabFolder.GetValueAtRow(iBrowsListInfo[i], colName).getString();
                        sBrowsList[i] = sBrowsList[i].trim();
                    }

                    return sBrowsList;
                }
                // Decoded as a folder row when 0 or more, as the root link when -1, and as an item
                // row when -2 or below.
                int iItem = iBrowsListInfo[item];

                // choose other member
                if (selectHistory.size()==0)
                {
                    // from empty history
                    selectHistory.addElement(item);
                    selectHistory.addElement(0);
                }
                else if (item==0 && bShowRoot==false)
                {
                    // from other member to root folder
                    selectHistory.removeElementAt(selectHistory.size() - 1);
                }
                else
                {
                    // choose member in one current folder
                    selectHistory.setElementAt(item, selectHistory.size()-1);
                    if (iItem>-2) selectHistory.addElement(0);
                }

                // The path has already recorded the item, and tabCurTable and viewField still
                // describe this folder, so getItem can be called next.
                if (iItem < -1)
                {
                    // this member is not folder
                    return null;
                }

                if (iItem == -1)
                {
                    // next position to root
                    return getListItem(-1);
                }

                // next to folder

                bShowRoot = false;

                // The folder's own items table becomes the current table that getItem will read.
                tabCurTable = oDataset.OpenTable(
                                        tabFolder.GetValueAtRowEx(iItem, "ItemsTableName").getString());
                int idFolder = tabFolder.GetValueAtRowEx(iItem, "IDFolder").getInt();

                IntSet vRowFolders = getFoldersForParent(idFolder);

                IntVector vecCurItems = new IntVector();

                // Rows are collected from the last to the first, so vecCurItems holds row indexes
                // in descending order.
                if (setItemsFiltred != null)
                {
                    int col = tabCurTable.GetColumnIDByName("IDItem");
                    for (int i = tabCurTable.GetRecordsCount() - 1; i >= 0; i--)
                    {
                        if (setItemsFiltred.indexOf(tabCurTable.GetValueAtRow(i, col).getInt(), 0) != -1)
                            vecCurItems.addElement(i);
                    }
                }

                // One ".." slot, then the subfolders, then the items; 2 subfolders and 5
                // unfiltered rows give 8 entries: 0 is "..", 1 and 2 are folders, 3 to 7 are
                // items.
                int size = vRowFolders.size() + 1 +
                           ((setItemsFiltred == null) ? tabCurTable.GetRecordsCount():vecCurItems.size());

                sBrowsList    = new String[size];
                iBrowsListInfo = new int[size];

                int i;

                // The loop leaves i at the first item slot; subfolder names here are not trimmed,
                // unlike the root list.
                for (i=1; i<=vRowFolders.size(); i++)
                {
                    iBrowsListInfo[i] = vRowFolders.elementAt(i-1);
                    sBrowsList[i] = tabFolder.GetValueAtRow(iBrowsListInfo[i], colName).getString();
                }

                sBrowsList[0] = "..";
                // The ".." code points to the parent folder's row, found by its IDFolder using the
                // first match, or is -1 when the parent is the root.
                idFolder = tabFolder.GetValueAtRowEx(iItem, "ParentFolderID").getInt();
                if (idFolder==0)
                    iBrowsListInfo[0] = -1;
                else
                {
                    iBrowsListInfo[0] = tabFolder.FindInColumnEx("IDFolder", new PVariant(idFolder), null).elementAt(0);
                }

                // reinit view fields
                int iClassType = tabFolder.GetValueAtRowEx(iItem, "IDClassdbtype").getInt();
                vRowFolders = tabClassType.FindInColumnEx("IDClassdbtype", new PVariant(iClassType), null);

                // colName is reused here for the ClassType DefaultField column.
                colName    = tabClassType.GetColumnIDByName("DefaultField");
                int colViewdbtype = tabClassType.GetColumnIDByName("Viewdbtype");
                int colDefaultField = 0;

                viewField.removeAllElements();
                // Only visible columns can become the default one, and when several are flagged,
                // the last one wins.
                for (int j=0; j<vRowFolders.size(); j++)
                    if (tabClassType.GetValueAtRow(vRowFolders.elementAt(j), colViewdbtype).getInt()>0)
                    {
                        int temp = tabCurTable.GetColumnIDByName(
                                                    tabClassType.GetValueAtRowEx(vRowFolders.elementAt(j), "FieldName").getString());
                        viewField.addElement(temp);
                        if (tabClassType.GetValueAtRow(vRowFolders.elementAt(j), colName).getInt()>0)
                            colDefaultField = temp;
                    }

                // Unfiltered rows are coded -j-2; with i = 3, row 0 goes to slot 3 as -2 and row 4
                // goes to slot 7 as -6.
                if (setItemsFiltred == null)
                    for (int j=0; (i + j)<iBrowsListInfo.length; j++)
                    {
                        sBrowsList[i + j]    = tabCurTable.GetValueAtRow(j, colDefaultField).getString();
                        iBrowsListInfo[i + j] = (-1*j - 2);
                    }
                else
                    for (int j=0; (i + j)<iBrowsListInfo.length; j++)
                    {
                        sBrowsList[i + j]    = tabCurTable.GetValueAtRow(vecCurItems.elementAt(j), colDefaultField).getString();
                        iBrowsListInfo[i + j] = (-1*(vecCurItems.elementAt(j)) - 2);
                    }

                return sBrowsList;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds the folder rows under the given parent ID and, while a folder filter is set, drops the
     * rows that are not in it; the i-- after each removal keeps the next row from being skipped.
     */
    private IntSet getFoldersForParent(int parent) throws Exception
    {
        IntSet vRow = tabFolder.FindInColumnEx("ParentFolderID", new PVariant(parent), null);
        if (setFoldersFiltred != null)
        {
            for (int i=0; i < vRow.size(); i++)
                if (setFoldersFiltred.indexOf(vRow.elementAt(i), 0) == -1)
                    vRow.removeElementAt(i--);
        }
        return vRow;
    }

    /**
     * Scans every table once and keeps the first table with each system name; references that are
     * already set are not replaced.
     */
    private void InitDS()
    {
        // Find and open systems tables

        int count = oDataset.GetTablesCount();

        for (int i=0; i<count; i++)
        {
            ITable tTemp = oDataset.OpenTable(i);

            if (tabFolder == null && tTemp.GetName().equals("Folders"))
                tabFolder = tTemp;
            if (tabGlobal == null && tTemp.GetName().equals("Globals"))
                tabGlobal = tTemp;
            if (tabClassType == null && tTemp.GetName().equals("ClassType"))
                tabClassType = tTemp;
            if (tabCategory == null && tTemp.GetName().equals("Category"))
                tabCategory = tTemp;
            if (tabDebtors == null && tTemp.GetName().equals("Debtors"))
                tabDebtors = tTemp;
        }
    }

    /**
     * Resets everything except sFileName and bAccessFiles; the system tables are looked up again
     * on the next InitDS call.
     */
    public void clear()
    {
        oDataset       = null;
        bFlat          = false;
        bFilterSet     = false;
        bShowRoot      = true;
        sQuery         = null;
        bQuerySet      = false;
        tabCurTable    = null;

        viewField.removeAllElements();
        selectHistory.removeAllElements();

        tabFolder      = null;
        tabClassType  = null;
        tabGlobal      = null;
        tabCategory   = null;
        tabDebtors    = null;
        sBrowsList     = null;
        iBrowsListInfo = null;
        
        iRootCategoryInfo = null;
        iSubCategoryInfo  = null;
        vCategoryFiltred  = null;
        bFilterRefresh    = false;
        setItemsFiltred   = null;
        setFoldersFiltred = null;
    }

    /**
     * index is a position in the list last built by getListItem. Flat codes keep the row in the
     * low 21 bits, and tree codes v give row -v-2, so -7 gives 5. Each line is the field name cut
     * or padded to four characters, a space, then the value, so "ID" becomes "ID   " followed by
     * the value.
     */
    public String[] getItem(int item) throws Exception
    {
        if (bFlat)
            item = iBrowsListInfo[item] & 0x001FFFFF;              // Index item in Flat view
        else
            item = -1 * iBrowsListInfo[item] - 2;

        int fieldCount = viewField.size();
        String[]  rez = new String[fieldCount];

        for (int i=0; i<fieldCount; i++)
        {
            int j = viewField.elementAt(i);
            String s=tabCurTable.GetField(j).m_sName;
            s += "     ";
            s = s.substring(0, 4);
            s += " ";
            rez[i] = s + tabCurTable.GetValueAtRow(item, j).toString();
        }

        return rez;
    }

    /**
     * Returns 0 before any selection has been made, which is the same value as selecting the first
     * entry.
     */
    public int getSelected()
    {
        if (selectHistory.size()==0)
            return 0;
        return selectHistory.lastElement();
    }

    public void clearHistory()
    {
        selectHistory.removeAllElements();
    }

    public boolean isShowRoot()
    {
        return bShowRoot;
    }

    /**
     * Reads the Value of the Globals row whose Name matches; on any exception the exception text
     * is returned in place of a value.
     */
    public String getGlobInfo(String s)
    {
        if (tabGlobal == null) tabGlobal = oDataset.OpenTable("Globals");

        try
        {
            int i = tabGlobal.FindInColumnEx("Name", new PVariant(s), null).elementAt(0);
            return tabGlobal.GetValueAtRowEx(i, "Value").getString();
        }
        catch (Exception e)
        {
            return e.toString();
        }
    }

    /**
     * Adds up the record counts of every folder's items table, so a table named by two folders is
     * counted twice; on failure the exception text is returned.
     */
    public String getNumRec()
    {
        if (tabFolder ==null) InitDS();

        try
        {
            int colTableName  = tabFolder.GetColumnIDByName("ItemsTableName");

            int rez = 0;

            for (int i=0; i<tabFolder.GetRecordsCount(); i++)
            {
                String sTableName = tabFolder.GetValueAtRow(i, colTableName).getString();

                ITable tempTable = oDataset.OpenTable(sTableName);
                rez += tempTable.GetRecordsCount();
            }

            return Integer.toString(rez);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return e.toString();
        }
    }

    public boolean isFilesAccessed()
    {
        return bAccessFiles;
    }

    /**
     * iLevel is a position in the getRootCategory list and is mapped to its code first, so
     * getRootCategory must have run. Any exception, or a category without children, yields one
     * empty string and leaves iSubCategoryInfo as it was.
     */
    public String[] getListCategory(int iLevel)
    {
        try
        {
            iLevel = iRootCategoryInfo[iLevel];

            // The "New" root gives three period choices whose codes findFiltredItems turns into a
            // cutoff time.
            if (iLevel == -2)
            {
                String[] res = new String[3];
                iSubCategoryInfo = new int[3];

                res[0] = "Day";    iSubCategoryInfo[0] = -2;
                res[1] = "Week";   iSubCategoryInfo[1] = -3;
                res[2] = "Month";  iSubCategoryInfo[2] = -4;

                return res;
            }

            // Debtors: the IDHuman values are gathered into an IntSet and listed after an "All"
            // entry whose code is -5.
            if (iLevel == -1)
            {
                IntSet tempSet = new IntSet();

                int col = tabDebtors.GetColumnIDByName("IDHuman");
                for (int i=tabDebtors.GetRecordsCount() - 1; i >= 0; i--)
                    tempSet.addElement(tabDebtors.GetValueAtRow(i, col).getInt());

                String[] res  = new String[tempSet.size() + 1];
                iSubCategoryInfo = new int[tempSet.size() + 1];

                res[0] = "All"; iSubCategoryInfo[0] = -5;

                ITable tabPeople = oDataset.OpenTable("People");
                for (int i=0; i<tempSet.size(); i++)
                {
                    int row = tabPeople.FindInColumnEx("IDHuman", new PVariant(tempSet.elementAt(i)), null).elementAt(0);
                    // The three spaces remain only when FirstName is null; LastName is appended
                    // with no separator.
                    res[i + 1] = "   ";

                    String tmp = tabPeople.GetValueAtRowEx(row, "FirstName").getString();
                    if (tmp != null)
                        res[i + 1] = tmp;

                    tmp = tabPeople.GetValueAtRowEx(row, "LastName").getString();
                    if (tmp != null)
                        res[i + 1] += tmp;

                    // Person 7 is coded -13, and findFiltredItems recovers 7 as -6 - (-13).
                    iSubCategoryInfo[i+1] = -6 - tempSet.elementAt(i);
                }

                return res;
            }

            // A normal category lists its direct children after an "All" entry coded -1.
            IntSet findeRes = tabCategory.FindInColumnEx("IDParent", new PVariant(iLevel), null);

            if (findeRes.size() > 0)
            {
                String[] res = new String[findeRes.size() + 1];
                iSubCategoryInfo = new int[findeRes.size() + 1];

                res[0] = "All";
                iSubCategoryInfo[0] = -1;

                for (int i=1; i<res.length; i++)
                {
                    int row = findeRes.elementAt(i - 1);
                    res[i] = tabCategory.GetValueAtRowEx(row, "Name").getString();
                    iSubCategoryInfo[i] = tabCategory.GetValueAtRowEx(row, "IDCategory").getInt();
                }
                
                return res;
            }
        }
        catch (Exception e){}

        String[] res = new String[1];
        res[0] = "";
        
        return res;
    }

    /**
     * Builds the top level: "New" (-2) always, "Debtors" (-1) only when the Debtors table has
     * rows, then the categories whose IDParent is 0. With debtors and 3 such categories the result
     * has 5 entries, the categories at 2 to 4. It needs tabCategory and tabDebtors from InitDS,
     * and a failure returns one empty string.
     */
    public String[] getRootCategory()
    {
        String[] res;

        try
        {
            IntSet  findeRes = tabCategory.FindInColumnEx("IDParent", new PVariant(0), null);

            int iSize = findeRes.size() + 1;
            if (tabDebtors.GetRecordsCount() != 0)  iSize += 1;

            res = new String[iSize];
            iRootCategoryInfo  = new int[iSize];

            res[0] = "New";       iRootCategoryInfo[0] = -2;

            if (tabDebtors.GetRecordsCount() != 0)
            {
                res[1] = "Debtors";   iRootCategoryInfo[1] = -1;
                iSize = 2;
            }
            else
                iSize = 1;

            for (int i=0; i < findeRes.size(); i++)
            {
                int row = findeRes.elementAt(i);
                res[i + iSize] = tabCategory.GetValueAtRowEx(row, "Name").getString();
                iRootCategoryInfo[i + iSize] = tabCategory.GetValueAtRowEx(row, "IDCategory").getInt();
            }
        }
        catch (Exception e)
        {
            res = new String[1];
            res[0] = "";
        }
        
        return res;
    }
    /**
     * Both arguments are positions in the last lists shown; choosing "All" (-1) stores the parent
     * category's code instead, for example the category's own ID.
     */
    public void addCategoryForFilter(int iRoot, int iSub)
    {
        bFilterRefresh = true;

        if (vCategoryFiltred == null) vCategoryFiltred = new IntVector();

        iSub = iSubCategoryInfo[iSub];

        if (iSub == -1)
            vCategoryFiltred.addElement(iRootCategoryInfo[iRoot]);
        else
            vCategoryFiltred.addElement(iSub);
    }

    /**
     * iIndex is a position in vCategoryFiltred; removing the last entry hands off to
     * clearCategory, which turns off the refresh flag that was just set.
     */
    public void removeCategoryForFilter(int iIndex)
    {
        bFilterRefresh = true;
        vCategoryFiltred.removeElementAt(iIndex);

        if (vCategoryFiltred.size() == 0) clearCategory();
    }

    /**
     * Selected groups are joined as a union, and a query, when present, narrows that union. Any
     * exception nulls both sets, which turns filtering off without resetting the pending flags.
     */
    public void findFiltredItems()
    {
        try
        {
            setItemsFiltred = new IntSet();
            setFoldersFiltred = new IntSet();
            IntSet tempSet = new IntSet();
            boolean bAllDebtors = false;

            if (vCategoryFiltred != null)
            {
                IntVector vecCategor = new IntVector();
                IntVector vecDebtors = new IntVector();

                long iNewPeriod = 0;

                // Codes 0 and up are categories, -5 means all debtors, below -5 is a person, and
                // -2 to -4 are periods where the most negative one, the longest period, is kept.
                for (int i=vCategoryFiltred.size() - 1; i >= 0; i--)
                {
                    int tmp = vCategoryFiltred.elementAt(i);
                    if (tmp >= 0)
                        vecCategor.addElement(tmp);
                    else if (tmp < -4)
                    {
                        if (tmp == -5)
                            bAllDebtors = true;
                        else
                            vecDebtors.addElement(-6-tmp);
                    }
                    else if (tmp < iNewPeriod)
                        iNewPeriod = tmp;
                }

                if (iNewPeriod != 0)
                {
                    // Milliseconds for 1, 7 and 30 days; 2592000000 exceeds int range, hence the
                    // long literal.
                    if (iNewPeriod == -2)        iNewPeriod = 86400000;
                    else if (iNewPeriod == -3)   iNewPeriod = 604800000;
                    else                         iNewPeriod = 2592000000L;

                    DateTime date = new DateTime();
                    date.setTime(System.currentTimeMillis() - iNewPeriod);

                    ITable tempTable;

                    int colom = tabFolder.GetColumnIDByName("ItemsTableName");

                    // Folder row 0 is not scanned here, nor in the folder marking below.
                    for (int i=tabFolder.GetRecordsCount() - 1; i > 0; i--)
                    {
                        tempTable = oDataset.OpenTable(tabFolder.GetValueAtRow(i, colom).getString());
                        int colom2 = tempTable.GetColumnIDByName("CreationDate");
                        int colom3 = tempTable.GetColumnIDByName("IDItem");

                        for (int j=tempTable.GetRecordsCount() - 1; j >= 0; j--)
                        {
                            // An item passes when it was created at or after the cutoff.
                            if (date.lessEqual(tempTable.GetValueAtRow(j, colom2).getDateTime()))
                                setItemsFiltred.addElement(tempTable.GetValueAtRow(j, colom3).getInt());
                        }
                    }
                }

                int colom;

                // "All debtors" takes precedence, and individual debtor choices are ignored when
                // it is present.
                if (bAllDebtors)
                {
                    colom = tabDebtors.GetColumnIDByName("IDItem");
                    for (int i=tabDebtors.GetRecordsCount() - 1; i >= 0; i--)
                        setItemsFiltred.addElement(tabDebtors.GetValueAtRow(i, colom).getInt());
                }
                else if (vecDebtors.size() > 0)
                {
                    colom = tabDebtors.GetColumnIDByName("IDHuman");
                    for (int i=0; i<vecDebtors.size(); i++)
                        tabDebtors.FindInColumn(colom, new PVariant(vecDebtors.elementAt(i)), tempSet);
                    colom = tabDebtors.GetColumnIDByName("IDItem");
                    for (int i=tempSet.size() - 1; i >= 0; i--)
                        setItemsFiltred.addElement(tabDebtors.GetValueAtRow(tempSet.elementAt(i), colom).getInt());
                    tempSet.removeAllElements();
                }

                if (vecCategor.size() > 0)
                {
                    colom = tabCategory.GetColumnIDByName("IDParent");
                    int colom2 = tabCategory.GetColumnIDByName("IDCategory");

                    // vecCategor grows while it is walked, so descendants at every depth get
                    // visited; 4 with child 9 and grandchild 12 becomes [4, 9, 12].
                    for (int i=0; i<vecCategor.size(); i++)
                    {
                        tabCategory.FindInColumn(colom, new PVariant(vecCategor.elementAt(i)), tempSet);
                        for (int j=tempSet.size() - 1; j >= 0; j--)
                            vecCategor.addElement(tabCategory.GetValueAtRow(tempSet.elementAt(j), colom2).getInt());
                        tempSet.removeAllElements();
                    }    

                    tempSet.removeAllElements();

                    // The link table maps each collected category ID to its item IDs.
                    ITable tempTable = oDataset.OpenTable("Category2Item");

                    colom = tempTable.GetColumnIDByName("IDCategory");
                    for (int i=vecCategor.size() - 1; i >= 0; i--)
                        tempTable.FindInColumn(colom, new PVariant(vecCategor.elementAt(i)), tempSet);
                    colom = tempTable.GetColumnIDByName("IDItem");
                    for (int i=tempSet.size() - 1; i >= 0; i--)
                        setItemsFiltred.addElement(tempTable.GetValueAtRow(tempSet.elementAt(i), colom).getInt());
                }

                // Nothing matched, so the empty set stays in place and getListItem shows its
                // placeholder.
                if (setItemsFiltred.size() == 0)
                {
                    sBrowsList = null;
                    iBrowsListInfo = null;
                    selectHistory.removeAllElements();
                    bFilterRefresh = false;
                    bQuerySet = false;
                    return;
                }
            }

            // filter for query

            int colom = tabFolder.GetColumnIDByName("ItemsTableName");

            if (sQuery != null && !sQuery.equals(""))
            {
                try
                {
                    IntVector vecQueryIndex = new IntVector();
                    IntVector vecQueryIDItems = new IntVector();

                    for (int i = tabFolder.GetRecordsCount() - 1; i >= 0; i--)
                    {
                        ITable tempTable = oDataset.OpenTable(tabFolder.GetValueAtRow(i, colom).getString());

                        if (tempTable.GetName().equals("People") == false)
                        {
                            vecQueryIndex =  tempTable.FindByQuery(sQuery);
                            int colomIDItem = tempTable.GetColumnIDByName("IDItem");

                            for (int j=vecQueryIndex.size() - 1; j >= 0; j--)
                                vecQueryIDItems.addElement(tempTable.GetValueAtRow(vecQueryIndex.elementAt(j), colomIDItem).getInt());
                        }
                    }

                    if (vecQueryIDItems.size() == 0)
                    {
                        sBrowsList = null;
                        iBrowsListInfo = null;
                        selectHistory.removeAllElements();
                        bFilterRefresh = false;
                        bQuerySet = false;
                        return;
                    }

                    // With a category filter the result is the intersection of query hits and
                    // category matches; without one, it is the query hits alone.
                    IntSet setTemp = setItemsFiltred;

                    if (vCategoryFiltred != null) setItemsFiltred = new IntSet();

                    for (int i=vecQueryIDItems.size()-1; i >= 0; i--)
                    {
                        int tmpValue = vecQueryIDItems.elementAt(i);
                        if (vCategoryFiltred == null)
                            setItemsFiltred.addElement(tmpValue);
                        else if (setTemp.indexOf(tmpValue) != -1)
                            setItemsFiltred.addElement(tmpValue);
                    }
                }
                catch (Exception e)
                {
                    // A failed query is dropped; without a category filter the method stops with
                    // both sets empty.
                    sQuery = null;
                    bQuerySet = false;
                    if (vCategoryFiltred == null) return;
                }
            }

            // Each folder whose table holds at least one matching item is marked along with its
            // ancestors, up to a folder whose ParentFolderID is 0, and that folder's scan stops at
            // the first hit.
            for (int i = tabFolder.GetRecordsCount() - 1; i > 0; i--)
            {
                ITable tempTable = oDataset.OpenTable(tabFolder.GetValueAtRow(i, colom).getString());
                int colID = tempTable.GetColumnIDByName("IDItem");

                for (int j=tempTable.GetRecordsCount() - 1; j >= 0; j--)
                    if (setItemsFiltred.indexOf(tempTable.GetValueAtRow(j, colID).getInt(), 0) != -1)
                    {
                        int iParentRow = i;
                        PVariant iParentID;
                        do
                        {
                            setFoldersFiltred.addElement(iParentRow);
                            iParentID = tabFolder.GetValueAtRowEx(iParentRow, "ParentFolderID");
                            if (iParentID.getInt() == 0) break;
                            iParentRow = tabFolder.FindInColumnEx("IDFolder", iParentID, null).elementAt(0);

                        } while (true);

                        break;
                    }
            }

            // The old list and path refer to the unfiltered view, so they are dropped for the next
            // rebuild.
            sBrowsList = null;
            iBrowsListInfo = null;
            selectHistory.removeAllElements();
            bFilterRefresh = false;
            bQuerySet = false;
        }
        catch (Exception e)
        {
            setItemsFiltred = null;
            setFoldersFiltred = null;
        }
    }

    /**
     * Drops the category filter; if query text remains, bQuerySet makes the next list rebuild
     * apply the query alone.
     */
    public void clearCategory()
    {
        bFilterRefresh = false;
        vCategoryFiltred = null;
        sBrowsList = null;
        iBrowsListInfo = null;
        selectHistory.removeAllElements();
        setItemsFiltred = null;
        setFoldersFiltred = null;
        if (sQuery != null) bQuerySet = true;
    }

    /**
     * Drops the query; if a category filter remains, bFilterRefresh makes the next list rebuild
     * recompute it without the query.
     */
    public void clearQuery()
    {
        bQuerySet = false;
        sQuery = null;
        sBrowsList = null;
        iBrowsListInfo = null;
        selectHistory.removeAllElements();
        setItemsFiltred = null;
        setFoldersFiltred = null;
        if (vCategoryFiltred != null) bFilterRefresh = true;
    }
}
