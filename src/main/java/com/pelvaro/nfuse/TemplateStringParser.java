/*
 * Expands a template by copying its text to a ReturnStrings target and replacing bracketed tokens,
 * written as [Name ...] or <[Name ...]>, with values from control fields, the current app or
 * folder, or a remote wire gateway. Parse drives the work: findNextToken runs a character state
 * machine over the buffer range, trimToken and getBaseToken isolate the token name, and the
 * token's type picks a branch. That branch emits a value, opens or closes a conditional block, or
 * repeats a DrawPN body through one nested parser per listed app or folder. Values come through
 * getValueForAppToken and getValueForOtherToken, which build credentials (getCredentials) and a
 * fresh gateway (getWireGateway) on demand. State shared across tokens includes credentials,
 * currentItem, the ticket tag recorded by getAddress and the split ticket halves, so an address
 * token must be expanded before ticket tokens for ticket requests to carry that tag.
 */
package com.pelvaro.nfuse;

import java.util.Stack;
import java.util.StringTokenizer;

//contains code to parse a template string
class TemplateStringParser
{
    /**
     * Text being expanded; nested DrawPN parsers receive the same string with a narrower range.
     */
    private String          bufferString;
    /**
     * Exclusive end of the range this parser handles; scanning stops before it, and the final copy
     * in Parse ends at it.
     */
    private int             bufferLimit;
    /**
     * Index of the next character not yet copied or consumed; Parse moves it past each token, and
     * findNextToken always starts scanning here in the plain-text state.
     */
    private int             bufferPos;
    private ReturnStrings   returnBuffers;
    /**
     * Trimmed inner text of the latest token, arguments included, e.g. "DrawPN NumCols=3"; set to
     * empty when the scan runs out of text.
     */
    private String          lastToken;
    /**
     * tokenStart indexes the opening '[' or '<' and tokenEnd the closing ']' or '>', both
     * inclusive, so 1 + tokenEnd is the first character after the token.
     */
    private int             tokenStart, tokenEnd, htmlTokenStart, htmlTokenEnd;
    private boolean         tokenTypeIsTag;
    /**
     * Either an App or a folder name String, since setCurrentItem refuses anything else; it
     * decides which loop blocks emit and which app or folder tokens resolve, and
     * getValueForAppToken may replace it with an App fetched by name.
     */
    private Object          currentItem;
    private ControlFields   controlFields;
    private Credentials     credentials;
    /**
     * Folder whose apps and folders a DrawPN block lists when Flat is not Yes; passed unchanged to
     * nested parsers.
     */
    private String          currentFolder;
    /**
     * Set by the enclosing DrawPN for the item being drawn: first column of a row and last column
     * of a row; they gate the row start and row end blocks.
     */
    private boolean         isRowStart, isRowEnd;
    private String          templateName;
    /**
     * Stays null unless setAppListCache is called; nested DrawPN parsers are never given it, so
     * their getApps calls skip the cache.
     */
    private AppListCache    appListCache = null;
    /**
     * Recorded by getAddress from the gateway and passed to every ticket request; it stays null
     * until an address token has been expanded in this parser.
     */
    private String          ticketTag;
    /**
     * Halves of one logon ticket, filled together on the first TicketUpper or TicketLower token so
     * both tokens use the same ticket.
     */
    private String          ticketLower, ticketUpper;
    /**
     * True once ticketLower and ticketUpper hold a ticket; the constructor resets it, so each
     * nested parser fetches its own ticket.
     */
    boolean                 wasTicketRequestedBefore;

    /**
     * Put in front of the lower ticket half wherever that half is written as a domain value.
     */
    private static final char domainFieldTicketId        = '\\';

    /**
     * Scanner states for findNextToken: HTML is plain text, OPENANG follows '<', BEGCOM1, BEGCOM2
     * and COMMENTS cover '<!--', ENDCOM1 and ENDCOM2 cover the closing '-->', TOKENFIRST and TOKEN
     * are inside '[...]', the TAGTOKEN states are inside '<[...]', and the ENDTAGTOKEN states wait
     * for the '>' after its ']'.
     */
    private static final byte PS_HTML        = (byte)0;
    private static final byte PS_OPENANG     = (byte)1;
    private static final byte PS_BEGCOM1     = (byte)2;
    private static final byte PS_BEGCOM2     = (byte)3;
    private static final byte PS_COMMENTS    = (byte)4;
    private static final byte PS_ENDCOM1     = (byte)5;
    private static final byte PS_ENDCOM2     = (byte)6;
    private static final byte PS_TOKENFIRST  = (byte)7;
    private static final byte PS_TOKEN       = (byte)8;
    private static final byte PS_TAGTOKENFIRST=(byte)9;
    private static final byte PS_TAGTOKEN    = (byte)10;
    private static final byte PS_ENDTAGTOKENFIRST =(byte)11;
    private static final byte PS_ENDTAGTOKEN =(byte)12;
    /**
     * Row i of transitionTable is the state with value i, so its thirteen rows cover values 0 to
     * 12; FOUNDTOKEN and FOUNDTAGTOKEN end the scan before they could index a row. Trace of
     * "<[X]>": '<' OPENANG, '[' TAGTOKENFIRST, 'X' TAGTOKEN, ']' ENDTAGTOKENFIRST, '>'
     * FOUNDTAGTOKEN. Inside comments '[' starts nothing, and within TOKEN a '<' is kept as token
     * text.
     */
    private static final byte PS_FOUNDTOKEN  = (byte)13;
    /**
     * In TOKENFIRST a ']' returns to HTML, so "[]" is not a token; a second '[' in either token
     * state restarts there, so "[[A]" yields the token "[A]". After a tag's ']' any character
     * other than '>', ']', '<' or '[' is skipped, so "<[X] >" is still a tag token.
     */
    private static final byte PS_FOUNDTAGTOKEN = (byte)14;

    // columns: '<', '!', '-', '>', '[', ']', any other character
    private static final byte[][] transitionTable =
    {
        { PS_OPENANG,     PS_HTML,         PS_HTML,         PS_HTML,      PS_TOKENFIRST,   PS_HTML,          PS_HTML },
        { PS_OPENANG,     PS_BEGCOM1,      PS_HTML,         PS_HTML,      PS_TAGTOKENFIRST,PS_HTML,          PS_HTML },
        { PS_OPENANG,     PS_HTML,         PS_BEGCOM2,      PS_HTML,      PS_TOKENFIRST,   PS_HTML,          PS_HTML },
        { PS_OPENANG,     PS_HTML,         PS_COMMENTS,     PS_HTML,      PS_TOKENFIRST,   PS_HTML,          PS_HTML },
        { PS_COMMENTS,    PS_COMMENTS,     PS_ENDCOM1,      PS_COMMENTS,  PS_COMMENTS,     PS_COMMENTS,      PS_COMMENTS },
        { PS_COMMENTS,    PS_COMMENTS,     PS_ENDCOM2,      PS_COMMENTS,  PS_COMMENTS,     PS_COMMENTS,      PS_COMMENTS },
        { PS_COMMENTS,    PS_COMMENTS,     PS_ENDCOM2,      PS_HTML,      PS_COMMENTS,     PS_COMMENTS,      PS_COMMENTS },
        { PS_TOKEN,       PS_TOKEN,        PS_TOKEN,        PS_TOKEN,     PS_TOKENFIRST,   PS_HTML,          PS_TOKEN },
        { PS_TOKEN,       PS_TOKEN,        PS_TOKEN,        PS_TOKEN,     PS_TOKENFIRST,   PS_FOUNDTOKEN,    PS_TOKEN },
        { PS_TAGTOKEN,    PS_TAGTOKEN,     PS_TAGTOKEN,     PS_TAGTOKEN,  PS_TAGTOKEN,     PS_ENDTAGTOKENFIRST,PS_TAGTOKEN },
        { PS_TAGTOKEN,    PS_TAGTOKEN,     PS_TAGTOKEN,     PS_TAGTOKEN,  PS_TAGTOKEN,     PS_ENDTAGTOKENFIRST,PS_TAGTOKEN },
        { PS_OPENANG,     PS_ENDTAGTOKEN,  PS_ENDTAGTOKEN,  PS_FOUNDTAGTOKEN,PS_TOKENFIRST, PS_ENDTAGTOKENFIRST,PS_ENDTAGTOKEN },
        { PS_OPENANG,     PS_ENDTAGTOKEN,  PS_ENDTAGTOKEN,  PS_FOUNDTAGTOKEN,PS_TOKENFIRST, PS_ENDTAGTOKENFIRST,PS_ENDTAGTOKEN },
    };

    /**
     * Attribute names of a DrawPN tag, compared ignoring case; Flat is enabled only by the value
     * Yes, in any case.
     */
    private static final String DRAWPN_ARG_NUMCOLS  = "NumCols";
    private static final String DRAWPN_ARG_NUMROWS  = "NumRows";
    private static final String DRAWPN_ARG_FLAT     = "Flat";
    private static final String DRAWPN_ARG_YES      = "Yes";
    /**
     * Attribute names of an IfSessionField tag: the session field to read and the value it must
     * equal, ignoring case.
     */
    private static final String IFSESSIONFIELD_ARG_SESSIONFIELD
                                                    = "SessionField";
    private static final String IFSESSIONFIELD_ARG_VALUE
                                                    = "Value";

    /**
     * Ports used by getWireGateway when the port control field is missing or empty;
     * DEFAULT_TRANSPORT likewise applies when no transport is given.
     */
    private static final short DEFAULT_CITRIX_SERVER_PORT
                                                    = 80;
    private static final short DEFAULT_RELAY_SERVER_PORT
                                                    = 443;
    private static final String DEFAULT_TRANSPORT   = "Http";

    public TemplateStringParser(String source, int start, int limit, ReturnStrings target,
        ControlFields controlFields, Credentials credentials, String currentFolder,
        boolean isRowStart, boolean isRowEnd, String templateName) throws PNException
    {
        // limit below start is refused, while an equal pair gives an empty range that Parse copies
        // as nothing.
        if (limit < start) 
            throw new PNException("InternalError");

        bufferString = source;
        bufferPos    = start;
        bufferLimit  = limit;
        // Stores references to the caller's target, control fields and credentials; the nested
        // parsers built in Parse receive these same references.
        returnBuffers = target;
        this.controlFields = controlFields;
        this.credentials = credentials;
        this.currentFolder = currentFolder;
        this.isRowStart = isRowStart;
        this.isRowEnd = isRowEnd;
        this.templateName = templateName;
        this.wasTicketRequestedBefore = false;
    }

    /* Copies the template text to the return buffers, replacing the tokens
       found in it. The contents of a DrawPN block are handed to nested
       TemplateStringParser objects, one for each app or folder.
    */
    void Parse() throws PNException
    {
        // True while output is allowed; any failing open tag clears it, and it is recomputed from
        // all open depths only when a close tag arrives while it is false.
        boolean               emitting = true;
        // One depth counter per block kind; close tags never take a counter below zero, so a stray
        // close tag is ignored.
        int                   appLoopsDepth = 0;
        int                   stringLoopsDepth = 0;
        int                   rowStartDepth = 0;
        int                   rowEndDepth = 0;
        int                   conditionDepth = 0;
        // Result of the innermost open IfSessionField block; the stack holds the results of
        // enclosing blocks, one entry per open block beyond the first.
        boolean               outerConditionValue = false;
        Stack                 conditionValueStack = new Stack();

        while (true)
        {
            // No token left: a block still suppressing output is an error, otherwise the rest of
            // the range, including any unfinished token text, is copied out.
            if (!findNextToken())
            {
                if (!emitting)
                    throw new PNException("UnmatchedConditionalTag", templateName);

                returnBuffers.add(bufferString, bufferPos, bufferLimit - bufferPos);
                break;
            }

            // Text between the previous token and this one is dropped while output is suppressed;
            // the token itself is never copied here.
            if (emitting)
                returnBuffers.add(bufferString, bufferPos, tokenStart - bufferPos);

            // 1 + tokenEnd skips the closing ']' or '>' so the next scan starts after it.
            bufferPos = 1 + tokenEnd;

            // Lookup uses only the name before the first whitespace, so "DrawPN NumCols=3"
            // resolves as "DrawPN"; the arguments stay in lastToken for later parsing.
            CitrixToken token = CitrixTokens.getToken(getBaseToken(lastToken));
            if (token.type == CitrixTokens.TYPE_COND_CLOSE) // ending tag
            {
                switch (token.code)
                {
                case CitrixTokens.CODE_COND_APP_CLOSE: // end of app loop
                    if (appLoopsDepth > 0)
                        --appLoopsDepth;
                    break;
                case CitrixTokens.CODE_COND_FOLDER_CLOSE: // end of string loop
                    if (stringLoopsDepth > 0)
                        --stringLoopsDepth;
                    break;
                case CitrixTokens.CODE_COND_ROWSTART_CLOSE: // end of row start block
                    if (rowStartDepth > 0)
                        --rowStartDepth;
                    break;
                case CitrixTokens.CODE_COND_ROWEND_CLOSE: // end of row end block
                    if (rowEndDepth > 0)
                        --rowEndDepth;
                    break;
                case CitrixTokens.CODE_COND_IFSESSIONFIELD_CLOSE: // end of conditional block
                    {
                        // Pop only while a block still encloses, because the open at depth zero
                        // pushed nothing. Trace: open A (no push, outer=a), open B (push a,
                        // outer=b), close B (depth 1, pop gives a), close A (depth 0, no pop).
                        if (conditionDepth > 0)
                            --conditionDepth;
                        if (conditionDepth > 0)
                        {
                            outerConditionValue = ((Boolean) conditionValueStack.pop()).booleanValue();
                        }
                        break;
                    }
                }

                // A close can only switch output back on: every still-open block is checked again
                // and any one that fails keeps output off, e.g. a closed row-start block inside an
                // app loop whose item is not an App stays suppressed.
                if (!emitting)
                {
                    emitting = true;
                    if (appLoopsDepth > 0)
                        if (currentItem == null || !(currentItem instanceof App))
                            emitting = false;
                    if (stringLoopsDepth > 0)
                        if (currentItem == null || !(currentItem instanceof String))
                            emitting = false;
                    if (rowStartDepth > 0)
                    {
                        if (!isRowStart)
                            emitting = false;
                    }
                    if (rowEndDepth > 0)
                    {
                        if (!isRowEnd)
                            emitting = false;
                    }

                    if (conditionDepth > 0)
                        if (!outerConditionValue)
                            emitting = false;
                }
                /* done with this token */
                continue;  
            }

            if (token.type == CitrixTokens.TYPE_COND_OPEN) // control tag
            {
                switch (token.code)
                {
                // Open tags only ever switch output off; tags inside a suppressed block are still
                // counted so the depths stay balanced.
                case CitrixTokens.CODE_COND_APP_OPEN: // start of app loop
                    ++appLoopsDepth;
                    if (currentItem == null || !(currentItem instanceof App))
                        emitting = false;
                    break;
                case CitrixTokens.CODE_COND_FOLDER_OPEN: // start of string loop
                    ++stringLoopsDepth;
                    if (currentItem == null || !(currentItem instanceof String))
                        emitting = false;
                    break;
                case CitrixTokens.CODE_COND_ROWSTART_OPEN: // start of row start block
                    ++rowStartDepth;
                    if (!isRowStart)
                        emitting = false;
                    break;
                case CitrixTokens.CODE_COND_ROWEND_OPEN: // start of row end block
                    ++rowEndDepth;
                    if (!isRowEnd)
                        emitting = false;
                    break;
                case CitrixTokens.CODE_COND_IFSESSIONFIELD_OPEN: // start of conditional block
                    {
                        // we have just encountered a conditional tag
                        if (conditionDepth > 0)
                        {
                            // Saves the enclosing block's result before outerConditionValue is
                            // overwritten below.
                            conditionValueStack.push(new Boolean(outerConditionValue));
                        }
                        ++conditionDepth;

                        TagArgument argument;
                        // Arguments come from the full token text; an unknown session field name
                        // is an error, and the field's value is fetched through
                        // getValueForAppToken even when an enclosing block already suppresses
                        // output.
                        TagArguments arguments = new TagArguments(lastToken);
                        CitrixToken sToken;

                        String sessionVal = "";
                        String stringConstant = "";

                        while (arguments.hasMoreArguments())
                        {
                            argument = arguments.nextArgument();
                            if (argument.field.equalsIgnoreCase(IFSESSIONFIELD_ARG_SESSIONFIELD))
                            {
                                sToken = CitrixTokens.getToken(argument.value);
                                if (sToken.code == CitrixTokens.CODE_UNKNOWN)
                                {
                                    throw new PNException("CharlotteErrorBadSessionField", argument.value);
                                }
                                sessionVal = getValueForAppToken(sToken.code);
                            }
                            else if (argument.field.equalsIgnoreCase(IFSESSIONFIELD_ARG_VALUE))
                            {
                                stringConstant = argument.value;
                            }
                        }

                        // The block emits only if output was on and the values match ignoring
                        // case; a repeated argument keeps its last value, and with neither
                        // argument given both strings stay empty and match. The result is kept as
                        // this block's value for restoring on close.
                        emitting = emitting && sessionVal.equalsIgnoreCase(stringConstant);
                        outerConditionValue = emitting;
                        break;
                    }
                }
                //we have finished with this token
                continue;
            }

            // Replacement tokens are skipped entirely while output is suppressed, so their values
            // are never fetched.
            if (emitting)
            {
                switch(token.type)
                {
                case CitrixTokens.TYPE_REPLACEMENT:
                    {
                        // plain control field value
                        ControlField field;                        
                        // A missing control field emits nothing rather than the token text.
                        field = controlFields.getControlField(token.code);
                        if (field != null)
                        {
                            returnBuffers.add(field.value);                        
                        }
                        break;
                    }
                case CitrixTokens.TYPE_APPLICATION:
                    returnBuffers.add(getValueForAppToken(token.code));
                    break;
                case CitrixTokens.TYPE_DRAWPN:
                    // DrawPN block
                    String drawpnTag;
                    short level, nestedCode;
                    int  startSubstringLoc, endSubstringLoc;

                    /* if numcols>0 then use that, otherwise if numrows>0 then
                       distribute the entries across that many rows;
                       if flat=yes iterate recursively through folders, else just for current folder
                    */
                    drawpnTag = lastToken;

                    // Scans forward to the matching close tag, counting nested DrawPN opens so an
                    // inner close does not end this block; bufferPos moves past each token so
                    // findNextToken advances, and running out of text is an error. Tokens in the
                    // body are not evaluated at this point.
                    level = 1;
                    // The body starts right after the open tag and ends at the close tag's first
                    // character, so neither tag is in the text handed to nested parsers.
                    startSubstringLoc = 1 + tokenEnd;
                    while (true) {
                        if (!findNextToken()) {
                            throw new PNException("UnmatchedDrawPN", templateName);
                        } else {
                            CitrixToken nestedToken = CitrixTokens.getToken(getBaseToken(lastToken));
                            if (nestedToken != null) {
                                nestedCode = nestedToken.code;
                                if (nestedCode == CitrixTokens.CODE_DRAWPN_OPEN) {
                                    //another nested DrawPN
                                    ++level;
                                }
                                else if (nestedCode == CitrixTokens.CODE_DRAWPN_CLOSE) {
                                    --level;                                
                                    if (level == 0) {
                                        endSubstringLoc = tokenStart;
                                        bufferPos = 1 + tokenEnd;
                                        //end of the DrawPN that started this block
                                        break;
                                    }                            
                                }
                            }
                            bufferPos = 1 + tokenEnd;
                        }
                    }
                    /* at this point :
                       (a) drawpnTag holds the DrawPN tag with its attributes
                       (b) startSubstringLoc -- is the starting position of the template
                       (c) endSubstringLoc -- is the ending position of the template
                       (d) bufferPos = 1 + tokenEnd -- is the position we have advanced
                           the template to
                    */
                    int iNumRows, iNumCols;
                    {

                        // getApps builds credentials and fetches or reuses the app list before the
                        // layout is worked out.
                        AppEnumerator ae = getApps();

                        int paddingElements = 0;
                        int currentRow = 0;
                        int currentCol = 0;
                        boolean bLastColumn;
                        boolean bFirstColumn;
                        boolean bEndOfList;
                        iNumCols = -1;
                        iNumRows = -1;
                        // number of rows holding numColsStandard entries; the rest hold one less
                        int numFullRows = 134217727;
                        int numColsStandard;
                        boolean bIsFlatOptionEnabled = false;

                        // now apply PARSERS to the attributes contained within the DrawPN Tag
                        TagArgument tempArgument;

                        // get the iterator for the attributes and start looping through them
                        TagArguments args = new TagArguments(drawpnTag);
                        
                        // now process the attributes one by one
                        while (args.hasMoreArguments()) {

                            // get the next arguments
                            tempArgument = args.nextArgument();

                            // Unparseable numbers are ignored and leave -1, which counts as not
                            // given; among repeated arguments the last valid one wins.
                            if (tempArgument.field.equalsIgnoreCase(DRAWPN_ARG_NUMCOLS)) {
                                try {
                                    iNumCols = Integer.parseInt(tempArgument.value);
                                } catch (NumberFormatException nfe) {}
                            } else if (tempArgument.field.equalsIgnoreCase(DRAWPN_ARG_NUMROWS)) {
                                try {
                                    iNumRows = Integer.parseInt(tempArgument.value);
                                } catch (NumberFormatException nfe) {}
                            } else if (tempArgument.field.equalsIgnoreCase(DRAWPN_ARG_FLAT)) {
                                // Yes means Yes i.e its enabled
                                // everything else will mean No
                                if (tempArgument.value.equalsIgnoreCase(DRAWPN_ARG_YES)) {
                                    bIsFlatOptionEnabled = true;
                                }
                            }
                        }

                        // now apply parsed defaults
                        if (iNumCols > 0) {
                            // NumCols takes priority over NumRows: every row holds NumCols
                            // entries.
                            numColsStandard = iNumCols;
                        } else if (iNumRows > 0) {
                            int currentNumEntries;
                            int numColsBiggerNumRows;
                            // if flat=yes then iterate recursively through
                            // folders, else just for current folder
                            if (bIsFlatOptionEnabled) 
                                currentNumEntries = ae.getNumAppsFlat("");
                            else 
                                currentNumEntries = ae.getNumApps(currentFolder);
                            // Worked example: 7 entries and NumRows=3 give remainder 1, so
                            // numColsStandard is 3 and numFullRows 1, laying out 3+2+2. With 6
                            // entries the remainder is 0 and each row holds 2. With 2 entries and
                            // 3 rows, numColsStandard is 1 and numFullRows 2.
                            numColsBiggerNumRows = currentNumEntries % iNumRows;
                            if (numColsBiggerNumRows > 0) {
                                numColsStandard = currentNumEntries / iNumRows + 1;
                                numFullRows = numColsBiggerNumRows;
                            } else {
                                numColsStandard = currentNumEntries / iNumRows;
                            }
                        } else {
                            // Neither count given: one entry per row, so each item is both the
                            // first and the last column.
                            numColsStandard = 1;
                        }

                        bFirstColumn = bLastColumn = false;
                        while (true) {

                            Object loopObject;
                            bEndOfList = false;

                            // Flat mode lists apps from the whole tree starting at the root;
                            // otherwise the current folder's apps come first and then the entries
                            // from nextFolder. In non-flat mode bEndOfList is set only when a
                            // folder is taken and no folder follows.
                            if (bIsFlatOptionEnabled) {
                                if (!ae.hasMoreAppsFlat("")) { //we have no more to process
                                    break;
                                } else {
                                    loopObject = ae.nextAppFlat("");
                                    bEndOfList = !ae.hasMoreAppsFlat("");
                                }
                            } else {
                                if (ae.hasMoreApps(currentFolder)) {
                                    loopObject = ae.nextApp(currentFolder);
                                } else if (ae.hasMoreFolders(currentFolder)){
                                    loopObject = ae.nextFolder(currentFolder); 
                                    bEndOfList = !ae.hasMoreFolders(currentFolder);
                                } else {
                                    break;
                                }
                            }

                            // These flags become the nested parser's row start and row end. A
                            // short row holds numColsStandard - 1 entries, so its last column
                            // index is one lower: with 3 columns, column 1 ends a short row.
                            bFirstColumn = (currentCol == 0);
                            if (bEndOfList) {
                                bLastColumn = true;
                            } else {
                                if (currentRow < numFullRows) 
                                    bLastColumn = (currentCol >= (numColsStandard - 1));
                                else 
                                    bLastColumn = (currentCol >= (numColsStandard - 2));
                            }
                        
                            // Each item gets a fresh parser over the same body, writing into the
                            // same output and sharing the same ControlFields object and
                            // credentials.
                            TemplateStringParser drawPNstringParser = new
                                TemplateStringParser(bufferString, startSubstringLoc,
                                    endSubstringLoc, returnBuffers, controlFields,
                                    credentials, currentFolder, bFirstColumn, bLastColumn, templateName);
                            drawPNstringParser.setCurrentItem(loopObject);
                            drawPNstringParser.Parse();

                            // Wraps to the next row after numColsStandard entries on a full row,
                            // or numColsStandard - 1 on a short row.
                            currentCol++;

                            if (currentRow < numFullRows) {
                                // we are on a full row
                                if (currentCol >= numColsStandard) {
                                    currentCol = 0;
                                    currentRow++;
                                }
                            } else {
                                // we are on a row holding one entry less
                                if (currentCol >= (numColsStandard - 1)) {
                                    currentCol = 0;
                                    currentRow++;
                                }
                            }
                        }
                    }
                    break;
                case CitrixTokens.TYPE_URLENCODED:
                    {
                        // control field value, url encoded
                        ControlField field;                        
                        field = controlFields.getControlField(token.code);
                        if (field != null)
                        {
                            // A missing field emits nothing; a present one goes through
                            // Utilities.urlEncode.
                            returnBuffers.add(Utilities.urlEncode(field.value));
                        }
                        break;
                    }
                case CitrixTokens.TYPE_OTHER:
                    returnBuffers.add(getValueForOtherToken(token.code));
                    break;
                default:
                    // unrecognised tokens are copied unchanged
                    returnBuffers.add(bufferString, tokenStart, (1 + tokenEnd - tokenStart));
                    break;
                }
            }
        }
    }

    private boolean findNextToken() throws PNException
    {
        int     pos;

        // Each scan begins in the plain-text state at bufferPos, so callers must move bufferPos
        // past the last token first or the same token is found again.
        byte state = PS_HTML;
        for ( pos = bufferPos; pos < bufferLimit; pos++)
        {
            char    chTest = bufferString.charAt(pos);
            byte nextState;

            // Maps the character to a table column: the six special characters in their order,
            // then column 6 for everything else.
            if (chTest == '<')
                nextState = transitionTable[state][0];
            else if (chTest == '!')
                nextState = transitionTable[state][1];
            else if (chTest == '-')
                nextState = transitionTable[state][2];
            else if (chTest == '>')
                nextState = transitionTable[state][3];
            else if (chTest == '[')
                nextState = transitionTable[state][4];
            else if (chTest == ']')
                nextState = transitionTable[state][5];
            else
                nextState = transitionTable[state][6];

            switch (nextState)
            {
                // Opening '<' and '[' record tokenStart; for '<[' the '[' leaves tokenStart on the
                // '<', which tells trimToken to skip ahead to the bracket.
                case PS_OPENANG:
                tokenStart = pos;
                break;
                case PS_TOKENFIRST:
                tokenStart = pos;
                break;
                case PS_TAGTOKENFIRST:
                htmlTokenStart = pos;
                break;
                case PS_ENDTAGTOKENFIRST:
                htmlTokenEnd = pos;
                break;
                // Found: tokenEnd is the closing ']' or '>' and lastToken gets the trimmed inner
                // text.
                case PS_FOUNDTOKEN:
                tokenEnd = pos;
                lastToken = trimToken(bufferString, tokenStart, tokenEnd);
                tokenTypeIsTag = false;
                return true;
                case PS_FOUNDTAGTOKEN:
                tokenEnd = pos;
                lastToken = trimToken(bufferString, tokenStart, tokenEnd);
                tokenTypeIsTag = true;
                return true;
            }

            /* Remember the state for the next round */
            state = nextState;
        }

        /* This may get hit at end of string */
        lastToken = "";
        // Reaching bufferLimit in the middle of a token also ends here with false, and Parse then
        // copies that partial text unchanged.
        return false;
    }

    private void getActualUPDCredentials() throws PNException
    {
        ControlField cFUser = controlFields.getControlField(CitrixTokens.CODE_USER);
        ControlField cFDomain = controlFields.getControlField(CitrixTokens.CODE_DOMAIN);
        ControlField cFPassword = controlFields.getControlField(CitrixTokens.CODE_PASSWORD);
        ControlField cFScrambled = controlFields.getControlField(CitrixTokens.CODE_PASSWORD_SCRAMBLED);
        String user, domain, password;

        // User must be present and non-empty; a missing domain becomes empty.
        if (cFUser == null || (user = cFUser.value).equals("")) {
            //user is a more basic thing than domain
            throw new PNException("CredentialsNeeded", "NFUSE_USER");
        } else {
            if (cFDomain == null)
                domain = "";
            else
                domain = cFDomain.value;
            // A non-empty scrambled password wins and is unscrambled; otherwise the clear password
            // field must exist, though it may be empty.
            if ( cFScrambled == null ||
                 cFScrambled.value.equals("")) {
                if ( cFPassword == null ) {
                    throw new PNException("CredentialsNeeded", "NFUSE_PASSWORD");
                }
                password = cFPassword.value;
            } else {
                // a scrambled password takes priority over the clear one
                password = Utilities.citrixUnscramble(cFScrambled.value);
            }
            // New clear-text credentials are built on every call, replacing whatever the parser
            // held, including credentials given to the constructor.
            credentials = new ClearTextCredentials(true);
            ((ClearTextCredentials) credentials).initialize( user, domain, password );
        }

    }

    private String getAddress(String appName, boolean secure) throws PNException
    {
        String theAddress;
        // getClientName builds credentials only when no client name field is set, so the gateway
        // receives whatever credentials the parser holds at this point.
        String clientName = getClientName();
        CitrixWireGateway theWireGateway = getWireGateway();

        theAddress = theWireGateway.getAddress(appName, clientName, secure);

        /* remember this value for later ticket requests */
        ticketTag = theWireGateway.getTicketTag();

        return theAddress;
    }

    private App getApp(String appName) throws PNException
    {
        // Credentials come first because getWireGateway hands the current credentials field to the
        // new gateway.
        getCredentials();
        CitrixWireGateway theWireGateway = getWireGateway();

        return theWireGateway.getApp(appName);
    }

    private AppEnumerator getApps() throws PNException
    {
        AppDataList dataList = null;
        String cacheKey = null;
        getCredentials();

        String cacheMode;
        // UseCache reads and writes the cache, RefreshCache only writes a freshly fetched list,
        // and any other mode bypasses it; none of this applies without a cache.
        ControlField cMode = controlFields.getControlField(CitrixTokens.CODE_CACHE);
        if (cMode == null || cMode.value.equalsIgnoreCase(""))
        {
            cacheMode = "";
        }
        else
        {
            cacheMode = cMode.value;
        }

        // the cache key depends on the kind of credentials in use
        ControlField cFCred = controlFields.getControlField(CitrixTokens.CODE_USE_CREDENTIAL_TYPE);
        // Actual credentials key the cache on domain, user, password and server: domain "dom",
        // user "usr", password "pw" and server "srv" give "DOM\USR\PW\SRV". A non-empty scrambled
        // password goes into the key as it is, not unscrambled.
        if (cFCred == null || cFCred.value.equals("UseActualCredentials"))
        {
            // case: UseActualCredentials
            ControlField cFUser = controlFields.getControlField(CitrixTokens.CODE_USER);
            ControlField cFDomain = controlFields.getControlField(CitrixTokens.CODE_DOMAIN);
            ControlField cFPassword = controlFields.getControlField(CitrixTokens.CODE_PASSWORD);
            ControlField cFScrambled = controlFields.getControlField(CitrixTokens.CODE_PASSWORD_SCRAMBLED);
            ControlField cFMachineName = controlFields.getControlField(CitrixTokens.CODE_CITRIXSERVER);
            String user, domain, machine, password;

            user = cFUser.value;
            if (cFDomain == null)
                domain = "";
            else
                domain = cFDomain.value;
            if (cFScrambled == null || cFScrambled.value.equals(""))
            {
                if (cFPassword == null)
                {
                    throw new PNException("CredentialsNeeded", "NFUSE_PASSWORD");
                }
                else
                {
                    password = cFPassword.value;
                }
            }
            else
            {
                password = cFScrambled.value;
            }
            machine = cFMachineName.value;

            StringBuffer temp = new StringBuffer(String.valueOf(domain));
            temp.append("\\").append(user).append("\\").append(password).append("\\").append(machine);
            cacheKey = temp.toString().toUpperCase();
        }
        else if (cFCred.value.equals("UseGroupCredentials"))
        {
            // case: UseGroupCredentials
            ControlField cFGroup = controlFields.getControlField(CitrixTokens.CODE_GROUP_NAMES);
            // Group credentials key on the whole group names value, uppercased.
            cacheKey = cFGroup.value.toUpperCase();
        }
        else if (cFCred.value.equals("UseNullCredentials"))
        {
            // case: UseNullCredentials
            cacheKey = "##Citrix All Apps##";
        }

        if (appListCache != null && cacheKey != null && cacheMode.equalsIgnoreCase("UseCache"))
        {
            dataList = appListCache.retrieveFromCache(cacheKey);
        }

        // A cache miss or an expired entry triggers a fetch through a fresh gateway.
        if (dataList == null || dataList.isExpired())
        {
            CitrixWireGateway theWireGateway = getWireGateway();
            dataList = theWireGateway.getAppDataList();
        }

        // Under UseCache the list is written back even when it came from the cache unexpired.
        if (dataList != null && appListCache != null && cacheKey != null && 
            (cacheMode.equalsIgnoreCase("UseCache") || cacheMode.equalsIgnoreCase("RefreshCache")))
        {
            appListCache.addToCache(cacheKey,  dataList);
        }
        // Returns null when the gateway supplied no list.
        if (dataList != null)
        {
            return dataList.getAppEnumerator();
        }
        return null;
    }

    private String getBaseToken(String token)
    {
        // Returns the prefix before the first space, tab, CR or LF; an empty token gives an empty
        // result and a token without whitespace is returned whole.
        int stringLength = token.length();
        int endingLocation = 0;

        while (endingLocation < stringLength &&
           token.charAt(endingLocation) != ' ' &&
           token.charAt(endingLocation) != '\t' &&
           token.charAt(endingLocation) != '\r' &&
           token.charAt(endingLocation) != '\n') {
            endingLocation++;
        }

        return token.substring(0,endingLocation);
    }

    private String getClientName() throws PNException
    {
        String clientName;

        ControlField cF = controlFields.getControlField(CitrixTokens.CODE_CLIENTNAME);
        // An empty client name field counts as absent; the generated name then depends on the
        // credentials built by getCredentials.
        if (cF == null || cF.value.equals(""))
        {
            getCredentials();
            clientName = App.generateClientNameInternal(credentials);
        }
        else
        {
            clientName = cF.value;
        }
        return clientName;
    }

    private void getCredentials() throws PNException
    {
        // A missing credential-type field means actual credentials, which are rebuilt on every
        // call; group and null credentials are built only when none are held, so non-null
        // credentials from the constructor are kept for those types.
        ControlField cF = controlFields.getControlField(CitrixTokens.CODE_USE_CREDENTIAL_TYPE);
        if (cF == null || cF.value.equals("UseActualCredentials"))
        {
            // case: UseActualCredentials
            getActualUPDCredentials();
        }
        else if (cF.value.equals("UseGroupCredentials"))
        {
            // case: UseGroupCredentials
            if (credentials == null)
            {
                cF = controlFields.getControlField(CitrixTokens.CODE_GROUP_NAMES);
                String groupName;
                if (cF == null || (groupName = cF.value).equals(""))
                {
                    throw new PNException("GroupCredentialsNotSet", "NFUSE_GROUPNAMES");
                }
                else
                {
                    cF = controlFields.getControlField(CitrixTokens.CODE_DOMAIN);
                    String domain;
                    if (cF == null || (domain = cF.value).equals(""))
                    {
                        throw new PNException("CredentialsNeeded", "NFUSE_DOMAIN");
                    }
                    credentials = new GroupCredentials(true);
                    ((GroupCredentials) credentials).setDomain( domain );
                    // Group names are split on ':', so "Sales:Support" adds two groups;
                    // StringTokenizer skips empty pieces such as those from "::".
                    StringTokenizer st = new StringTokenizer(groupName, ":");
                    while (st.hasMoreElements())
                    {
                        ((GroupCredentials) credentials).addGroupName(st.nextToken());
                    }
                }
            }
        }
        else if (cF.value.equals("UseNullCredentials"))
        {
            // case: UseNullCredentials
            if (credentials == null)
            {
                credentials = new ClearTextCredentials(true);
                ((ClearTextCredentials) credentials).initialize();
            }
        }
        else
        {
            // Any other value, compared case-sensitively, is an error.
            throw new PNException("InvalidCredentialsToUseField");
        }
    }

    private String getFullTicket(String appTag, String ticketType) throws PNException
    {
        // Returns three newline-terminated lines: the user name, then the lower ticket part after
        // a backslash as the domain, then the upper part as the clear password. Each call fetches
        // a new ticket, unlike the cached halves read by getTicketUpper and getTicketLower.
        StringBuffer ticket = new StringBuffer("Username=");        
        String ticketString =  getTicket(appTag, ticketType);
        ControlField cF;

        int ticketLength = ticketString.length();
        if (ticketLength < 30) {
            throw new PNException("TicketInvalidLength");
        } else {
            //first stick on UserName control field
            cF = controlFields.getControlField(CitrixTokens.CODE_USER);
            String userNameControlField;
            if (cF == null || (userNameControlField = cF.value).equals(""))
            {
                throw new PNException("CredentialsNeeded", "NFUSE_USER");
            }
            ticket.append(userNameControlField);
            ticket.append("\n");

            //domain carries the lower half of the ticket
            ticket.append("Domain=");            
            ticket.append(domainFieldTicketId);
            // The split point is length/2 - 1: a 30-character ticket gives the domain characters
            // 14 to 29 (16 characters) and the password characters 0 to 13 (14 characters).
            ticket.append(ticketString.substring((ticketLength/2) - 1));
            ticket.append("\n");

            //password carries the upper half of the ticket
            ticket.append("ClearPassword=");
            ticket.append(ticketString.substring(0,(ticketLength/2) - 1));
            ticket.append("\n");

            return ticket.toString();
        }        
    }

    /* this method writes out the EncryptionLevelSession entry */
    private String getIcaEncryptionEntries(App myApp) throws PNException
    {
        String encryptionValue;
        String stringEncryptionLevel;        
        // A control field overrides the app's own level; the four recognised names map to fixed
        // entry values and any other name yields an empty string. The entry carries no line
        // terminator, unlike the window entries.
        ControlField cF = controlFields.getControlField(CitrixTokens.CODE_APP_ENCRYPTIONLEVEL);

        if (cF != null)
            stringEncryptionLevel = cF.value;
        else
            stringEncryptionLevel = myApp.getEncryptionLevel();
        
        if (stringEncryptionLevel.equalsIgnoreCase(NFuseDtd.Encryption_rc5_login)) {
            encryptionValue = IcaFile.INI_ENCRYPTIONLEVEL_RC5_AUTH;
        } else if (stringEncryptionLevel.equalsIgnoreCase(NFuseDtd.Encryption_rc5_40)) {
            encryptionValue = IcaFile.INI_ENCRYPTIONLEVEL_RC5_40BIT;
        } else if (stringEncryptionLevel.equalsIgnoreCase(NFuseDtd.Encryption_rc5_56)) {
            encryptionValue = IcaFile.INI_ENCRYPTIONLEVEL_RC5_56BIT;
        } else if (stringEncryptionLevel.equalsIgnoreCase(NFuseDtd.Encryption_rc5_128)) {
            encryptionValue = IcaFile.INI_ENCRYPTIONLEVEL_RC5_128BIT;
        } else {
            return "";
        }
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append("EncryptionLevelSession=");
        sbReturn.append(encryptionValue);
        return sbReturn.toString();
    }
    
    private String getIcaWindowEntries(App myApp) throws PNException
    {
        StringBuffer theEntries = new StringBuffer();

        String windowType;
        String desiredHres = null;
        String desiredVres = null;
        String screenPercent = null;
        String seamlessFlags;

        // window settings given as control fields take priority over the app's own
        boolean normalSettingsOverridden = false;
        // An explicit window type field marks the settings as overridden, which makes fixed
        // defaults rather than the app's own values fill gaps below.
        ControlField cF = controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWTYPE);
        
        if (cF == null) { 
            windowType = myApp.getWindowType();
        } else {
            windowType = cF.value;
            normalSettingsOverridden = true;
        }

        // Percent returns a single ScreenPercent line and no seamless mode line; a scale field of
        // 75 gives "ScreenPercent=75" followed by CR LF.
        if (windowType.equalsIgnoreCase("percent")) {
            // only the ScreenPercent value matters here
            cF = controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWSCALE);
            String percent;

            if (cF != null) {
                percent = cF.value;
            } else {
                if (normalSettingsOverridden)
                {
                    percent = IcaFile.DEF_SCREENPERCENT;
                } else {
                    percent = Integer.toString(myApp.getWindowPercentage());
                }
            }
            theEntries.append("ScreenPercent=").append(percent).append("\r\n");
            return theEntries.toString();
        }

        // The seamless fallbacks read the app's own window type, not windowType, so a seamless
        // type set by control field still borrows the app's pixel or percent settings.
        if (windowType.equalsIgnoreCase("seamless")) {
            // Desktop apps: width and height fields together win, then a scale field, then the
            // app's own pixels or percentage, else blank sizes; seamless mode is written as Off.
            if (myApp.getAppIsDesktop()) {
                ControlField heightField =
                    controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWHEIGHT);
                ControlField widthField =
                    controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWWIDTH);
                cF =
                    controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWSCALE);

                if (heightField != null && widthField != null) {
                    desiredHres   = widthField.value;
                    desiredVres   = heightField.value;
                } else if (cF != null) {
                    screenPercent = cF.value;
                } else if( myApp.getWindowType().equalsIgnoreCase( "pixels" ) ) {
                    desiredHres = Integer.toString(myApp.getWindowWidth());
                    desiredVres = Integer.toString(myApp.getWindowHeight());
                } else if ( myApp.getWindowType().equalsIgnoreCase( "percent" ) ) {
                    screenPercent = Integer.toString(myApp.getWindowPercentage());
                } else {
                    desiredHres = "";
                    desiredVres = "";
                }
                seamlessFlags = "Off";
            } else {
                // Other apps: sizes from both fields or from an app of pixel type, else blank; a
                // percentage from the scale field or from an app of percent type is added
                // alongside, and the default seamless mode text is written.
                ControlField heightField =
                    controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWHEIGHT);
                
                ControlField widthField =
                    controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWWIDTH);
                
                if (heightField != null && widthField != null) {
                    desiredHres = widthField.value;
                    desiredVres = heightField.value;
                } else {
                    if( myApp.getWindowType().equalsIgnoreCase( "pixels" ) ) {
                        desiredHres = Integer.toString(myApp.getWindowWidth());
                        desiredVres = Integer.toString(myApp.getWindowHeight());
                    } else {
                        desiredHres = "";
                        desiredVres = "";
                    }
                }
                
                cF = controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWSCALE);
                if (cF != null) {
                    screenPercent = cF.value;
                } else {
                    if( myApp.getWindowType().equalsIgnoreCase( "percent" ) ) {
                        screenPercent = Integer.toString(myApp.getWindowPercentage());
                    }
                }
                seamlessFlags = IcaFile.DEF_TWI_MODE_TEXT;
            }
        } else if (windowType.equalsIgnoreCase("fullscreen")) {
            //for full screen hres and vres are blank
            desiredHres = "";
            desiredVres = "";
            seamlessFlags = "Off";
        } else {
            // Any other type, including pixels: both size fields win, then fixed defaults when the
            // type was overridden, else the app's width and height. Type field "pixels" with width
            // 800 and height 600 gives DesiredHRES=800 and DesiredVRES=600 lines, then the
            // seamless mode line with Off.
            cF = controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWHEIGHT);
            ControlField widthField = controlFields.getControlField(CitrixTokens.CODE_APP_WINDOWWIDTH);
            if (cF != null && widthField != null)
            {
                desiredHres = widthField.value;
                desiredVres = cF.value;
            }
            else if (normalSettingsOverridden)
            {
                desiredHres = IcaFile.DEF_DESIREDHRES;
                desiredVres = IcaFile.DEF_DESIREDVRES;
            }
            else
            {
                desiredHres = Integer.toString(myApp.getWindowWidth());
                desiredVres = Integer.toString(myApp.getWindowHeight());
            }
            seamlessFlags = "Off";
        }

        // Only values that were set are written, each ending in CR LF, and the seamless mode line
        // always comes last.
        if (desiredHres != null) 
          theEntries.append("DesiredHRES=").append(desiredHres).append("\r\n");
        if (desiredVres != null)
          theEntries.append("DesiredVRES=").append(desiredVres).append("\r\n");
        if (screenPercent != null)
          theEntries.append("ScreenPercent=").append(screenPercent).append("\r\n");
        theEntries.append(IcaFile.INI_TWI_MODE).append(seamlessFlags).append("\r\n");

        return theEntries.toString();
    }


    private String getTicket(String appTag, String ticketType) throws PNException
    {
        // a negative lifetime makes the gateway use its default
        String ticketTimeToLive = "-1";
        ControlField cF = controlFields.getControlField("NFUSE_TICKETTIMETOLIVE");
            
        // An empty lifetime field keeps -1; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException rather than PNException.
        if (cF != null) {
            String seconds = cF.value;
            if (!seconds.equals(""))
                ticketTimeToLive = seconds;
        }
           
        // Tickets always use freshly built actual user credentials, whichever credential type the
        // template selects.
        getActualUPDCredentials();
        CitrixWireGateway theWireGateway = getWireGateway();

        theWireGateway.setTicketTimeToLive(Integer.valueOf(ticketTimeToLive));
        return theWireGateway.getTicket(credentials, ticketType, appTag);
    }

    private String getTicketLower(String appTag, String ticketType) throws PNException
    {
        // The first call on this parser fetches one logon ticket and fills both halves, so
        // TicketLower and TicketUpper in one template come from the same ticket; later calls reuse
        // the halves without fetching.
        if (!wasTicketRequestedBefore) {
            String ticketData = getTicket(appTag, "CtxLogon");
            int ticketLength = ticketData.length();
            if (ticketLength < 30) {
                throw new PNException("TicketInvalidLength");
            } else {
                // Same split as getFullTicket: for 30 characters the lower half is characters 14
                // to 29 and the upper half 0 to 13.
                ticketLower = ticketData.substring((ticketLength/2) - 1);
                ticketUpper = ticketData.substring(0,(ticketLength/2) - 1);
                wasTicketRequestedBefore = true;
            }
        }
        //a backslash followed by the lower half of the ticket
        StringBuffer sbReturn = new StringBuffer();
        sbReturn.append(domainFieldTicketId);
        sbReturn.append(ticketLower);
        return sbReturn.toString();
    }

    private String getTicketUpper(String appTag, String ticketType) throws PNException
    {
        // Shares the fetch-and-split step with getTicketLower; whichever runs first fills both
        // halves, and the upper half is returned without a prefix.
        if (!wasTicketRequestedBefore) {
            String ticketData = getTicket(appTag, "CtxLogon");
            int ticketLength = ticketData.length();
            if (ticketLength < 30) {
                throw new PNException("TicketInvalidLength");
            } else {
                ticketLower = ticketData.substring((ticketLength/2) - 1);
                ticketUpper = ticketData.substring(0,(ticketLength/2) - 1);
                wasTicketRequestedBefore = true;
            }
        }
        return ticketUpper;
    }

    /* this is used to get the URL encoded values for AppName,
       IconFile, FriendlyName;
       if there is a control field then we apply the URLEncoding
       to it; otherwise we return the url encoded app property.
    */
    private String getUrlEncodedSessionField(short token, App inputApp) throws PNException
    {
        ControlField cF;
        // Each encoded code is paired with its plain code to look for an overriding control field;
        // any other code returns empty.
        if ( token == CitrixTokens.CODE_APP_NAME_URLENCODED )
            cF = controlFields.getControlField(CitrixTokens.CODE_APP_NAME);
        else if ( token == CitrixTokens.CODE_APP_FRIENDLY_NAME_URLENCODED )
            cF = controlFields.getControlField(CitrixTokens.CODE_APP_FRIENDLY_NAME);
        else if ( token == CitrixTokens.CODE_APP_ICONSRC_URLENCODED )
            cF = controlFields.getControlField(CitrixTokens.CODE_APP_ICONSRC);
        else 
            return "";
            
        // An override is encoded by the app's urlEncode; otherwise the app supplies its own
        // encoded value.
        if (cF != null)
            return inputApp.urlEncode(cF.value);
        else {
            if ( token == CitrixTokens.CODE_APP_NAME_URLENCODED )
                return inputApp.getNameUrlEncoded();
            else if ( token == CitrixTokens.CODE_APP_FRIENDLY_NAME_URLENCODED )
                return inputApp.getFriendlyNameUrlEncoded();
            else if ( token == CitrixTokens.CODE_APP_ICONSRC_URLENCODED )
                return inputApp.getIconFileUrlEncoded();
            else 
                return "";
        }
    }
    
    private String getValueForAppToken(short searchToken) throws PNException
    {

       //a manually set control field takes priority
       ControlField cF = controlFields.getControlField(searchToken);
       if (cF != null) {
           return cF.value;
       }

       //check and see if we are iterating over a linked list (apps)
       App      appData = null;
       // Inside a DrawPN app entry the current App is used; otherwise the app named by the
       // application control field is fetched, and a missing or empty name is an error.
       if ( currentItem != null && currentItem instanceof App)
		   appData = (App)currentItem;
		else {
            String appNameString;
    	    // get data from this application
            cF = controlFields.getControlField("NFUSE_APPLICATION");
            if (cF == null || (appNameString = cF.value).equals(""))
            {
                throw new PNException("NoAppSpecified", templateName);
            }
            try {
                appData = getApp(appNameString);
            } catch(PNException theException) {
                // A bad-request error, like a null result, is reported as AppRemoved with the app
                // name; other errors pass through unchanged.
                if (theException.getErrorId().equalsIgnoreCase("CharlotteErrorBadRequest")) {               
                    throw new PNException("AppRemoved", appNameString);
                }
                throw theException;
            }	         
            if (appData != null) {
                // The fetched app stays in currentItem, so later tokens in this parser reuse it
                // without another fetch; this also replaces a folder String, after which folder
                // tokens and folder-loop checks see an App.
                currentItem = appData;
            } else {
                throw new PNException("AppRemoved", appNameString);
            }
       }

        // Numbers come back as decimal strings; the address cases also record ticketTag, which the
        // three ticket cases pass on, and codes not listed give an empty string.
        switch (searchToken) {
            case CitrixTokens.CODE_APP_WINDOWHEIGHT:
                return new Integer(appData.getWindowHeight()).toString();
            case CitrixTokens.CODE_APP_WINDOWWIDTH:
                return new Integer(appData.getWindowWidth()).toString();
            case CitrixTokens.CODE_APP_WINDOWCOLORS:
                return new Integer(appData.getColorDepth()).toString();
            case CitrixTokens.CODE_APP_ENCRYPTIONLEVEL:
                return appData.getEncryptionLevel();
            case CitrixTokens.CODE_APP_SOUNDTYPE:
                return appData.getSoundType();
            case CitrixTokens.CODE_APP_VIDEOTYPE:
                return appData.getVideoType();
            case CitrixTokens.CODE_APP_WINDOWSCALE:
                return new Integer(appData.getWindowPercentage()).toString();
            case CitrixTokens.CODE_APP_WINDOWTYPE:
                return appData.getWindowType();
            case CitrixTokens.CODE_APP_NAME:
                return appData.getName();
            case CitrixTokens.CODE_APP_DESCRIPTION:
                return appData.getDescription();
            case CitrixTokens.CODE_APP_ICONSRC:
                return appData.getIconFile();
            case CitrixTokens.CODE_APP_ICAWINDOW:
                return getIcaWindowEntries(appData);
            case CitrixTokens.CODE_APP_ICAENCRYPTION:
                return getIcaEncryptionEntries(appData);
            case CitrixTokens.CODE_APPADDRESS:
                return getAddress(appData.getName(), false);
            case CitrixTokens.CODE_APPADDRESSALTERNATE:
                return getAddress(appData.getName(), true);
            case CitrixTokens.CODE_APP_NAME_URLENCODED:
            case CitrixTokens.CODE_APP_ICONSRC_URLENCODED:
            case CitrixTokens.CODE_APP_FRIENDLY_NAME_URLENCODED:
                return getUrlEncodedSessionField(searchToken, appData );
            case CitrixTokens.CODE_TICKET:
                return getFullTicket(ticketTag, "CtxLogon");
            case CitrixTokens.CODE_TICKET_UPPER:
                return getTicketUpper(ticketTag, "CtxLogon");
            case CitrixTokens.CODE_TICKET_LOWER:
                return getTicketLower(ticketTag, "CtxLogon");
            case CitrixTokens.CODE_APP_FRIENDLY_NAME:
                return appData.getFriendlyName();
        }

        return "";
    }

    private String getValueForOtherToken(short searchToken) throws PNException
    {
       //a manually set control field takes priority
       ControlField cF = controlFields.getControlField(searchToken);
       if (cF != null) {
           return cF.value;
       }

        switch (searchToken) {
            case CitrixTokens.CODE_SUBFOLDER:
            case CitrixTokens.CODE_SUBFOLDER_URLENCODED: {
                // Folder tokens need a folder String as the current item, which a DrawPN folder
                // entry supplies.
                if ( currentItem == null || !(currentItem instanceof String) )
                    throw new PNException("NoFolderSpecified", templateName);
                return (searchToken == CitrixTokens.CODE_SUBFOLDER) ? (String) currentItem : Utilities.urlEncode( (String) currentItem );
            }
            case CitrixTokens.CODE_PARENTFOLDER:
            case CitrixTokens.CODE_PARENTFOLDER_URLENCODED:{
                String folderName;
                int numChars, whereBackslash = 0;
                // Parent is the current folder field up to its last backslash, ignoring a trailing
                // one: "\Apps\Office" gives "\Apps", "\Apps\" gives "", and a name without a
                // backslash gives "". A missing field gives "".
                cF = controlFields.getControlField(CitrixTokens.CODE_CURRENTFOLDER);
                if (cF == null)
                    return "";
                else 
                    folderName = cF.value;
                //return the base of the current folder
                numChars = folderName.length();
                for (int pos = 0; pos < numChars - 1; pos++) {
                    if (folderName.charAt(pos) == '\\') {
                        whereBackslash = pos;
                    }
                }
                if (searchToken == CitrixTokens.CODE_PARENTFOLDER) {
                    return folderName.substring(0,whereBackslash);
                } else {
                    return Utilities.urlEncode(folderName.substring(0,whereBackslash));
                }
            }
            case CitrixTokens.CODE_CURRENTFOLDER_URLENCODED :{
                cF = controlFields.getControlField(CitrixTokens.CODE_CURRENTFOLDER);
                if (cF != null)
                    return Utilities.urlEncode(cF.value);
                else
                    return "";
            }
            // Reached only when no scrambled-password field exists, since an existing one is
            // returned by the check at the top; the clear password field is then scrambled and
            // must be non-empty.
            case CitrixTokens.CODE_PASSWORD_SCRAMBLED: {
                cF = controlFields.getControlField(CitrixTokens.CODE_PASSWORD_SCRAMBLED);
                if ( cF == null || cF.value.equals("") ) {
                    cF = controlFields.getControlField("NFUSE_PASSWORD");
                    if ( cF == null || cF.value.equals("") ) {
                            throw new PNException("InvalidScrambledTag", templateName);
                    } else {
                        return Utilities.citrixScramble( cF.value );
                    }
                }
                return cF.value;
            }
            // Each argument of the tag is stored under its own name as a control field marked as
            // set by the template, and the token emits nothing; the ControlFields object written
            // to is shared with the caller and any nested parsers.
            case CitrixTokens.CODE_SETCONTROLFIELD: {
                //We now parse the arguments -- and store the value for later use
                TagArgument tempArgument;

                //get the iterator for the attributes and start looping through them
                TagArguments arguments = new TagArguments(lastToken);

                while (arguments.hasMoreArguments()) {
                    // get the next arguments
                    tempArgument = arguments.nextArgument();
                    controlFields.setControlField(tempArgument.field, tempArgument.value, ControlFields.LOCATION_TEMPLATE);
                }
                return "";
            }
            case CitrixTokens.CODE_CLIENTNAME:
                return getClientName();
            default:
                return "";
        }
    }

    private CitrixWireGateway getWireGateway() throws PNException 
    {
        String citrixServerName = "";
        String transport = "";
        String relayServerName = "";
        String portValue = "";
        int citrixServerPort = 0;
        int relayServerPort = 0;
        CitrixWireGateway tempWireGateway;

        // A new gateway is built on every call from the current control fields and the credentials
        // held at that moment; a server name is required.
        ControlField cF = controlFields.getControlField("NFUSE_CITRIXSERVER");
        if (cF == null || (citrixServerName = cF.value).equalsIgnoreCase("")) {
            throw new PNException("NoCitrixServerSpecifiedTemplate", templateName);
        }

        cF = controlFields.getControlField(CitrixTokens.CODE_CITRIXSERVERPORT);
        // A missing or empty port gives 80; any other value must parse as an integer, and its
        // range is not checked here.
        if (cF == null || "".equals(portValue = cF.value)) {
            citrixServerPort = DEFAULT_CITRIX_SERVER_PORT;
        } else {
            try {
                citrixServerPort = Integer.parseInt(portValue);
            } catch (NumberFormatException ne) {
                throw new PNException("InvalidTcpPort", portValue);
            }
        }

        cF = controlFields.getControlField("NFUSE_TRANSPORT");
        // Transport defaults to Http and is matched ignoring case, but the gateway always receives
        // the canonical spelling.
        if (cF == null || (transport = cF.value).equalsIgnoreCase("")) {
            transport = DEFAULT_TRANSPORT;
        }

        if (transport.equalsIgnoreCase("Http")) {
            tempWireGateway = new CitrixWireGateway(true);
            tempWireGateway.initialize(credentials, citrixServerName, "Http", citrixServerPort);
            return tempWireGateway;
        } else if (transport.equalsIgnoreCase("Ssl")) {
            // Ssl also needs a relay server name; its port defaults to 443 under the same parsing
            // rule.
            cF = controlFields.getControlField("NFUSE_RELAYSERVER");
            if (cF == null || (relayServerName = cF.value).equalsIgnoreCase("")) {
                throw new PNException("NoRelayServerSpecifiedTemplate", templateName);
            }

            cF = controlFields.getControlField(CitrixTokens.CODE_RELAYSERVERPORT);
            if (cF == null || "".equals(cF.value)) {
                relayServerPort = DEFAULT_RELAY_SERVER_PORT;
            } else {
                try {
                    relayServerPort = Integer.parseInt(cF.value);
                } catch (NumberFormatException nfe) {
                    throw new PNException("InvalidRelayServerPort", cF.value);
                }
            }
            tempWireGateway = new CitrixWireGateway(true);
            tempWireGateway.initialize(credentials, citrixServerName, "Ssl", citrixServerPort, relayServerName, relayServerPort);
            return tempWireGateway;
        } else {
            throw new PNException("TransportNotSupported", transport);
        }

    }
 
    public void setAppListCache(AppListCache appListCache)
    {
        // Affects only this parser; nested DrawPN parsers are never given the cache.
        this.appListCache = appListCache;
    }

    public void setCurrentItem(Object currentItem) throws PNException
    {
        // Only an App or a String is accepted; null fails both instanceof tests and is refused as
        // well.
        if (! (  currentItem instanceof App || currentItem instanceof String ))
            throw new PNException("InternalError");
        this.currentItem = currentItem;
    }
    
    /**
        trimToken returns the contents of the token, but strips off the leading
        and trailing '[' and ']' chars and surrounding whitespace.
    */
    private String trimToken(String source, int start, int limit)
    {
        int	startPos, endPos;
        
        // A tag token skips from '<' past the first '['; a plain token skips its '['. For "<[ If
        // A=1 ]>" the result is "If A=1".
        if (source.charAt(start) == '<') {
            startPos = start + "<".length();
            while (startPos < limit && source.charAt(startPos) != '[')
                ++startPos;
            ++startPos;
        } else { 
            startPos = start + "[".length(); 
        }
        
        while (startPos < limit  &&  (source.charAt(startPos) == ' ' || source.charAt(startPos) == '\t' || source.charAt(startPos) == '\r' || source.charAt(startPos) == '\n'))
        {
            ++startPos;
        }
            
        // Only whitespace, or nothing, between the brackets gives an empty token.
        if (startPos >= limit)
            return "";
    
        // limit is inclusive and indexes the closing ']' or '>'; for '>' the end moves back to the
        // ']' and one before it, so text between ']' and '>' is dropped.
        if (source.charAt(limit) == '>') {
            endPos = limit - ">".length();
            while ( (endPos > startPos) && (source.charAt(endPos) != ']') )
                --endPos;
            --endPos;
        } else {
            endPos = limit - "]".length();
        }
            
        while (endPos > startPos  &&  (source.charAt(endPos) == ' ' || source.charAt(endPos) == '\t' || source.charAt(endPos) == '\r' || source.charAt(endPos) == '\n'))
        {
            --endPos;
        }
        
        // Worked example: "[ AppName ]" at indexes 0 to 10 gives startPos 2 and endPos 8, hence
        // "AppName".
        return source.substring(startPos, 1 + endPos);
    }
}
