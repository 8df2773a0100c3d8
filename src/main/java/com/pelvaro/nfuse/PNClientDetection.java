/*
 * Serves an HTML page that reports whether a client program is present and, when it is not, links
 * to a download for the platform recorded in the request's cookies. service reads three cookies
 * from the raw Cookie header through three scanners with identical logic. It picks a page layout
 * by the client code and fills it with bundle text from getLocalizedClientDetectString, while
 * clientData supplies platform labels and download paths. For some codes the page is mostly a
 * generated script that probes the browser and closes the window when the client is found, unless
 * the request carries clientButton or fromForm. The page's checkbox form submits to the relative
 * action com.pelvaro.nfuse.PNClientDetection, and a request without initCheck makes service set or
 * delete the noClientDetect cookie through encodeCookie.
 */
package com.pelvaro.nfuse;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every field is static and set either at class load or on first use, so separate requests handled
 * by one or more instances share the bundle, the failure flag and the date formatter.
 */
public class PNClientDetection extends HttpServlet {
   /**
    * Written as-is into the TITLE element of every page this servlet produces, in every language,
    * because it does not go through the bundle.
    */
   public static final String TITLE = "Citrix ICA Client Detection";
   /**
    * Stays null until the first encodeCookie call and is reused from then on. SimpleDateFormat
    * keeps working state while it formats, which is why the method that touches this field is
    * synchronized.
    */
   private static SimpleDateFormat cookieDate = null;
   /**
    * Null whenever the static initializer failed. Lookups test resourceLoadFailed first, so they
    * never call getString on this null reference.
    */
   private static ResourceBundle clientDetStrings = null;
   /**
    * Written only by the static initializer's catch block, so after class load its value is fixed
    * for as long as the class stays loaded.
    */
   private static boolean resourceLoadFailed = false;
   /**
    * Loads the string bundle once per class load. On any Throwable, including an empty
    * configuration path or a missing bundle, resourceLoadFailed becomes true. From then on every
    * localized lookup returns the missing-resource message instead of a bundle string.
    */
   static
   {
      try
      {
         // Both GlobalConf values are read once at class load. Only the path decides whether
         // loading goes ahead; the encoding only chooses between the two branches below.
         String encoding = GlobalConf.getConfigurationEncoding();
         String resPath = GlobalConf.getConfigurationPath();
         // An empty or null configuration path is treated as a load failure on purpose, so it
         // reaches the catch below and sets resourceLoadFailed.
         if ((resPath == null) || (resPath.equals("")))
         {
            throw new Exception();
         }
         // Both branches call getBundle with the base name alone. That means the JVM default
         // locale picks the properties variant, and the encoding value does not change which file
         // loads.
         if ((encoding != null) && (!encoding.equals("")))
         {
            clientDetStrings = ResourceBundle.getBundle("NFuseClientDetectStrings");
         }
         else
         {
            clientDetStrings = ResourceBundle.getBundle("NFuseClientDetectStrings");
         }
      }
      catch(Throwable e)
      {
         // There is no retry. A bundle added to the classpath after this point is seen only when
         // the class is loaded again.
         resourceLoadFailed = true;
         e.printStackTrace();
      }// EndTry
   }
   /**
    * Returns the value of the first cookie whose name matches icaClientCode, ignoring case, or
    * null. Trace for "a=1; icaClientCode=3; x=y": the name "a" ends at the '=' at index 1 and does
    * not match, so the scan skips to the ';' at index 3 and resumes at 4. It skips the space,
    * reads the name from index 5 to the '=' at 18, skips that '=', and returns "3" from index 19
    * up to the ';' at 20.
    */
   private static String RetrieveIcaClientCodeCookie(String cookieHdr)
   {
      // A null header gives -1 here and an immediate null return, so service gets the same result
      // for no Cookie header as for an absent cookie.
      int cookieStart = cookieHdr == null ? -1 : 0, pairStart;
      if(cookieStart < 0)
         return null;
      int pairSeparator = cookieStart;
      int valueStart = 0, valueEnd = 0;
      int startIdx = cookieStart, endIdx = cookieHdr.length();
      String name;
      while(startIdx < endIdx)
      {
         pairStart = startIdx;
         // Leading spaces and tabs before a name are skipped, so the space after each ';'
         // separator does not become part of the next name.
         while((pairStart < endIdx) && ((cookieHdr.charAt(pairStart) == ' '
         )||(cookieHdr.charAt(pairStart) == '\t')))
            pairStart++;
         pairSeparator = pairStart;
         // A name ends at the first space, tab, ';' or '='. This lets a bare name such as "flag;"
         // end at the ';' with no value.
         while((pairSeparator < endIdx)
            && (cookieHdr.charAt(pairSeparator) != ' ') && (cookieHdr.charAt
            (pairSeparator) != '\t') && (cookieHdr.charAt(pairSeparator) != ';'
            ) && (cookieHdr.charAt(pairSeparator) != '='))
            pairSeparator++;
         name = cookieHdr.substring(pairStart, pairSeparator);
         // Only the first matching pair counts. A second icaClientCode later in the header is
         // never examined.
         if(name.equalsIgnoreCase("icaClientCode"))
         {
            valueStart = pairSeparator;
            // Any run of spaces, tabs and '=' characters is skipped, so "icaClientCode = 3" and
            // "icaClientCode==3" both yield "3".
            while((valueStart < endIdx)
               && ((cookieHdr.charAt(valueStart) == ' ')
               ||(cookieHdr.charAt(valueStart) == '\t')
               ||(cookieHdr.charAt(valueStart) == '=')))
               valueStart++;
            valueEnd = valueStart;
            // The value runs to the next ';' or the end of the header, with trailing spaces and
            // any quotes kept. "icaClientCode;" therefore returns an empty string, not null.
            while((valueEnd < endIdx) && (cookieHdr.charAt(valueEnd) != ';'))
               valueEnd++;
            return cookieHdr.substring(valueStart, valueEnd);
         }
         // The scan moves past the next ';'. When no ';' remains, startIdx reaches endIdx and the
         // increment puts it at endIdx + 1, which ends the loop.
         startIdx = pairSeparator;
         while((startIdx < endIdx) && (cookieHdr.charAt(startIdx) != ';'))
            startIdx++;
         startIdx++;
      }
      // Reached only when no pair in the header has the wanted name.
      return null;
   }
   /**
    * Uses the same scan as RetrieveIcaClientCodeCookie but matches icaObjectCode. The scanners are
    * separate copies, so a change to one parsing rule must be made in all three to keep them
    * consistent.
    */
   private static String RetrieveIcaObjectCodeCookie(String cookieHdr)
   {
      int cookieStart = cookieHdr == null ? -1 : 0, pairStart;
      if(cookieStart < 0)
         return null;
      int pairSeparator = cookieStart;
      int valueStart = 0, valueEnd = 0;
      int startIdx = cookieStart, endIdx = cookieHdr.length();
      String name;
      while(startIdx < endIdx)
      {
         pairStart = startIdx;
         while((pairStart < endIdx) && ((cookieHdr.charAt(pairStart) == ' '
         )||(cookieHdr.charAt(pairStart) == '\t')))
            pairStart++;
         pairSeparator = pairStart;
         while((pairSeparator < endIdx)
            && (cookieHdr.charAt(pairSeparator) != ' ') && (cookieHdr.charAt
            (pairSeparator) != '\t') && (cookieHdr.charAt(pairSeparator) != ';'
            ) && (cookieHdr.charAt(pairSeparator) != '='))
            pairSeparator++;
         name = cookieHdr.substring(pairStart, pairSeparator);
         // The match ignores case, as in the other two scanners. The value returned is later
         // parsed as a decimal int by service, so surrounding spaces kept before a ';' would make
         // that parse fail.
         if(name.equalsIgnoreCase("icaObjectCode"))
         {
            valueStart = pairSeparator;
            while((valueStart < endIdx)
               && ((cookieHdr.charAt(valueStart) == ' ')
               ||(cookieHdr.charAt(valueStart) == '\t')
               ||(cookieHdr.charAt(valueStart) == '=')))
               valueStart++;
            valueEnd = valueStart;
            while((valueEnd < endIdx) && (cookieHdr.charAt(valueEnd) != ';'))
               valueEnd++;
            return cookieHdr.substring(valueStart, valueEnd);
         }
         startIdx = pairSeparator;
         while((startIdx < endIdx) && (cookieHdr.charAt(startIdx) != ';'))
            startIdx++;
         startIdx++;
      }
      return null;
   }
   /**
    * Uses the same scan as the other two but matches noClientDetect. service only tests the result
    * against null, so any value, empty included, counts as set.
    */
   private static String RetrieveNoClientDetectCookie(String cookieHdr)
   {
      int cookieStart = cookieHdr == null ? -1 : 0, pairStart;
      if(cookieStart < 0)
         return null;
      int pairSeparator = cookieStart;
      int valueStart = 0, valueEnd = 0;
      int startIdx = cookieStart, endIdx = cookieHdr.length();
      String name;
      while(startIdx < endIdx)
      {
         pairStart = startIdx;
         while((pairStart < endIdx) && ((cookieHdr.charAt(pairStart) == ' '
         )||(cookieHdr.charAt(pairStart) == '\t')))
            pairStart++;
         pairSeparator = pairStart;
         while((pairSeparator < endIdx)
            && (cookieHdr.charAt(pairSeparator) != ' ') && (cookieHdr.charAt
            (pairSeparator) != '\t') && (cookieHdr.charAt(pairSeparator) != ';'
            ) && (cookieHdr.charAt(pairSeparator) != '='))
            pairSeparator++;
         name = cookieHdr.substring(pairStart, pairSeparator);
         if(name.equalsIgnoreCase("noClientDetect"))
         {
            valueStart = pairSeparator;
            while((valueStart < endIdx)
               && ((cookieHdr.charAt(valueStart) == ' ')
               ||(cookieHdr.charAt(valueStart) == '\t')
               ||(cookieHdr.charAt(valueStart) == '=')))
               valueStart++;
            valueEnd = valueStart;
            while((valueEnd < endIdx) && (cookieHdr.charAt(valueEnd) != ';'))
               valueEnd++;
            // Returns an empty string for a bare "noClientDetect" with no '=', which service still
            // treats as present.
            return cookieHdr.substring(valueStart, valueEnd);
         }
         startIdx = pairSeparator;
         while((startIdx < endIdx) && (cookieHdr.charAt(startIdx) != ';'))
            startIdx++;
         startIdx++;
      }
      return null;
   }
   /**
    * These constants are bundle keys passed to getLocalizedClientDetectString. A key missing from
    * the bundle makes the lookup fall back to the InvalidStringId text.
    */
   static final String StringId_ClientHeadingActiveX=
     "ClientHeadingActiveX";
   static final String StringId_ClientHeadingPlugin=
     "ClientHeadingPlugin";
   static final String StringId_ClientHeadingJavaApplicationMode=
     "ClientHeadingJavaApplicationMode";
   static final String StringId_ClientHeadingUnix=
     "ClientHeadingUnix";
   static final String StringId_ClientVersionFound=
     "ClientVersionFound";
   static final String StringId_ClientVersionNotFound=
     "ClientVersionNotFound";
   static final String StringId_CloseWindow=
     "CloseWindow";
   static final String StringId_DoNotShowAtLogin=
     "DoNotShowAtLogin";
   static final String StringId_InstallClientAndClose=
     "InstallClientAndClose";
   static final String StringId_ClientInstallPrompt=
     "ClientInstallPrompt";
   static final String StringId_NFuseRequiresClient=
     "NFuseRequiresClient";
   static final String StringId_CannotDetermineSunType=
     "CannotDetermineSunType";
   static final String StringId_ClickLinksToInstallUnixClient=
     "ClickLinksToInstallUnixClient";
   static final String StringId_ClickLinkIfInstallComplete=
     "ClickLinkIfInstallComplete";
   static final String StringId_JavaClientApplicationModeDetected=
     "JavaClientApplicationModeDetected";
   static final String StringId_ClickToInstallJavaClient=
     "ClickToInstallJavaClient";
   static final String StringId_InstallationInstructions=
     "InstallationInstructions";;
   static final String StringId_InstallSteps=
    "InstallSteps";
   static final String StringId_ClientJavaAppletMode=
   "ClientJavaAppletMode";
   static final String StringId_RecommendedICAClient=
     "RecommendedICAClient";
   static final String StringId_ClickLinkToInstallRecommendedClient=
     "ClickLinkToInstallRecommendedClient";
   /**
    * Looked up only as the fallback when another key is missing, and formatted with the missing
    * key's name. If this key is missing as well, the lookup returns the missing-resource message.
    */
   static final String StringId_InvalidStringId=
     "InvalidStringId";
   static final String StringId_ClientHeading=
     "ClientHeading";
   /**
    * Fixed texts used in place of bundle strings once the bundle has failed to load.
    * getMissingResourceFileMessage picks one by the JVM default language and passes the class path
    * to Utilities.Sprintf with it, the value meant for the trailing %s.
    */
   static final String ErrorMessage_MissingResource_en=
     "The Resource file (NFuseClientDetectStrings.properties) is missing.  It must be located somewhere in the JVM's classpath.  The current classpath is: %s";
   static final String ErrorMessage_MissingResource_fr=
     "The Resource file (NFuseClientDetectStrings_fr.properties) is missing.  It must be located somewhere in the JVM's classpath.  The current classpath is: %s";
   static final String ErrorMessage_MissingResource_ja=
     "エラー ファイル (NFuseClientDetectStrings_jp.properties) が見つかりません。このファイルは、Java 仮想マシンの classpath にあることが必要です。現在の classpath : %s";
   static final String ErrorMessage_MissingResource_de=
   "Die ressourcendatei (NFuseClientDetectStrings_de.properties) ist nicht vorhanden. Die Datei muss sich an einer Stelle im JVM-Klassenpfad befinden. Der aktuelle Klassenpfad lautet: %s";
   static final String ErrorMessage_MissingResource_es=
     "The Resource file (NFuseClientDetectStrings_es.properties) is missing.  It must be located somewhere in the JVM's classpath.  The current classpath is: %s";
   private String clientData(int clientCode, int infoLine)
   {
      String data = null;
      // The bundle's ClientLanguage value is the first path segment of every download path. If it
      // were "en", clientData(13,2) would give "en/icaunix/linuxx86.tar.gz", linked as
      // "/NFuseClients/en/icaunix/linuxx86.tar.gz". If the bundle failed to load, this prefix is
      // the whole missing-resource message.
      String fullPath = getLocalizedClientDetectString("ClientLanguage");
      switch (clientCode)
      {
         case (1) :
         {
            switch (infoLine)
            {
               case(1) : data = "Win32"; break;
               case(2) : data = fullPath+"/ica32/ica32t.exe"; break;
               case(3) : data = "4,2,779,0"; break;
               case(4) : data = fullPath+ "/ica32/ica32t.exe"; break;
            }
            break;
         }

         // Codes 2 and 3 return identical labels and paths. service still handles them
         // differently, giving code 2 its own plugin-probe script and sending code 3 to the
         // default page.
         case (2) :
         {
            switch (infoLine)
            {
               case(1) : data = "Win16"; break;
               case(2) : data = fullPath+"/ica16/ica16.exe"; break;
            }
            break;
         }

         case (3) :
         {
            switch (infoLine)
            {
               case(1) : data = "Win16"; break;
               case(2) : data = fullPath+"/ica16/ica16.exe"; break;
            }
            break;
         }

         case (4) :
         {
            switch (infoLine)
            {
               case(1) : data = "Macintosh"; break;
               case(2) : data = fullPath+"/icamac/MACICA_SEA.HQX"; break;
            }
            break;
         }

         case (5) :
         {
            switch (infoLine)
            {
               case(1) : data = "Solaris SPARC UNIX"; break;
               case(2) : data = fullPath+"/icaunix/solaris.tar.Z"; break;
            }
            break;
         }

         case (6) :
         {
            switch (infoLine)
            {
               case(1) : data = "Solaris/X86 UNIX"; break;
               case(2) : data = fullPath+"/icaunix/solx86.tar.Z"; break;
            }
            break;
         }

         case (7) :
         {
            switch (infoLine)
            {
               case(1) : data = "SunOS UNIX"; break;
               case(2) : data = fullPath+"/icaunix/sunos.tar.Z"; break;
            }
            break;
         }

         case (8) :
         {
            switch (infoLine)
            {
               case(1) : data = "SGI UNIX"; break;
               case(2) : data = fullPath+"/icaunix/sgi.tar.Z"; break;
            }
            break;
         }

          case (9) :
         {
            switch (infoLine)
            {
               case(1) : data = "HP/UX UNIX"; break;
               case(2) : data = fullPath+"/icaunix/hp.tar.Z"; break;
            }
            break;
         }

         case (10) :
         {
            switch (infoLine)
            {
               case(1) : data = "IBM AIX UNIX"; break;
               case(2) : data = fullPath+"/icaunix/ibm.tar.Z"; break;
            }
            break;
         }

         case (11) :
         {
            switch (infoLine)
            {
               case(1) : data = "SCO UNIX"; break;
               case(2) : data = fullPath+"/icaunix/sco.tar.Z"; break;
            }
            break;
         }

         case (12) :
         {
            switch (infoLine)
            {
               case(1) : data = "Tru64 UNIX"; break;
               case(2) : data = fullPath+"/icaunix/dec.tar.Z"; break;
            }
            break;
         }

          case (13) :
         {
            switch (infoLine)
            {
               case(1) : data = "Linux"; break;
               case(2) : data = fullPath+"/icaunix/linuxx86.tar.gz"; break;
            }
            break;
         }

         case (14) :
         {
            switch (infoLine)
            {
               case(1) : data = "Java Application"; break;
               case(2) : data = fullPath+"/icajava/setup.class"; break;
            }
            break;
         }

         case (15) :
         {
            switch (infoLine)
            {
               case(1) : data = "Java Applet"; break;
               case(4) : data = fullPath+"/icajava/"; break;
               case(5) : data = "JICAM.cab"; break;
               case(6) : data = "JICAN.jar,JICAJ.jar"; break;
            }
            break;
         }
      }
      // Null for any code and line pair not matched above. A caller appending this to a
      // StringBuffer gets the four characters "null" in the page.
      return data;
   }


   /**
    * Builds a cookie header value in a fixed order: name=value, then expires, domain, path and
    * secure, each included only when given. A null value still writes "name=" with an empty value.
    * Domain and path are appended as given, without quoting.
    */
   public static synchronized String encodeCookie(String name, String value, int maxAge,
                                 String domain, String path, boolean secure)
   {
      // The formatter is created on first use and shared by every later call, one call at a time.
      // It uses US names and GMT, as cookie expiry dates require.
      if(cookieDate == null)
      {
         cookieDate = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zz",
            Locale.US);
         cookieDate.setTimeZone(TimeZone.getTimeZone("GMT"));
      }
      StringBuffer buf = new StringBuffer(name);
      buf.append('=');
      if(value != null)
         buf.append(value);
      // maxAge is widened to long before the multiply by 1000. The one-year age service passes,
      // 31536000 seconds, becomes 31,536,000,000 milliseconds, which is beyond the int limit of
      // 2,147,483,647 and would have wrapped as an int.
      long age = maxAge;
      if(age > 0)
      {
         buf.append("; expires=");
         buf.append(cookieDate.format(new Date(System.currentTimeMillis() + age *
            1000)));
      }
      else
         if(age == 0)
         {
            // A zero age writes the epoch as the expiry, so browsers discard the cookie. A
            // negative age matches neither branch and writes no expires, so the cookie lasts only
            // for the browser session.
            buf.append("; expires=");
            buf.append(cookieDate.format(new Date(0)));
         }
      // A null domain leaves the attribute out, so the browser scopes the cookie to the host that
      // sent it.
      if(domain != null)
      {
         buf.append("; domain=");
         buf.append(domain);
      }
      if(path != null)
      {
         buf.append("; path=");
         buf.append(path);
      }
      if(secure)
         buf.append("; secure");
      return buf.toString();
   }

   /**
    * Delegates with a null argument, for keys whose text has no placeholder to fill.
    */
   public static String getLocalizedClientDetectString(String key)
   {
      return getLocalizedClientDetectString(key, null);
   }
   /**
    * Looks up key and formats it with arg. If the bundle failed to load, it returns the
    * missing-resource message. If only the key is missing, it returns the InvalidStringId text
    * formatted with the key name. If that also fails, or any other exception occurs, it returns
    * the missing-resource message. It never returns a bundle exception to the caller.
    */
   public static String getLocalizedClientDetectString(String key, Object arg)
   {
       if(resourceLoadFailed)
           return getMissingResourceFileMessage();
       else
       {
           try
           {
               // A null key makes getString throw NullPointerException, which the general catch
               // below turns into the missing-resource message. Any exception from
               // Utilities.Sprintf ends the same way.
               return Utilities.Sprintf(clientDetStrings.getString(key),arg,null);
           }// EndTry
           catch(MissingResourceException e)
           {
               try
               {
                   // Reports the missing key by name in the page text, so a missing bundle entry
                   // shows up where the text should have been.
                   return Utilities.Sprintf(clientDetStrings.getString(StringId_InvalidStringId),key,null);
               }// EndTry
               catch(Exception e1)
               {
                   e1.printStackTrace();
                   return getMissingResourceFileMessage();
               }// EndTry
           }// EndTry
           catch(Exception e)
           {
               e.printStackTrace();
               return getMissingResourceFileMessage();
           }// EndTry
       }// EndIf
   }// EndfuncGetLocalizedClientDetectString
   /**
    * Picks one of the five fixed messages by the JVM default locale's language, not by anything in
    * the request, and falls back to English for any other language.
    */
   private static String getMissingResourceFileMessage()
   {
       String message;
       Locale currentLocale = Locale.getDefault();
       // Only the language part of the locale is compared, so any English country variant gets the
       // English text.
       if (currentLocale.getLanguage().equalsIgnoreCase((Locale.ENGLISH.getLanguage())))
           message = ErrorMessage_MissingResource_en;
       else if (currentLocale.getLanguage().equalsIgnoreCase((Locale.FRENCH.getLanguage())))
           message = ErrorMessage_MissingResource_fr;
       else if  (currentLocale.getLanguage().equalsIgnoreCase((Locale.GERMAN.getLanguage())))
           message = ErrorMessage_MissingResource_de;
       else if  (currentLocale.getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage()))
           message = ErrorMessage_MissingResource_ja;
       else if (currentLocale.getLanguage().equalsIgnoreCase("es") )
           message = ErrorMessage_MissingResource_es;
       else
           message = ErrorMessage_MissingResource_en;
       // The JVM's java.class.path property is passed so the message can show where the bundle was
       // searched for.
       return Utilities.Sprintf(message, System.getProperty("java.class.path"),null);
   }// EndtfuncGetMissingResourceFileMessage

   /**
    * Builds the whole page in memory, then writes it in one call at the end. The client code picks
    * the layout and the object code picks the probe script for code 1. Request parameters decide
    * whether the noClientDetect cookie is rewritten and whether a found client closes the window
    * or shows a message.
    */
   public void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
   {
      OutputStream ostream = null;
      String popupContent="";
      try
      {
         String cookieList = req.getHeader("Cookie");
         // Integer.valueOf throws NumberFormatException for a null or non-numeric value. So a
         // request without the icaClientCode cookie goes straight to the catch at the end, and no
         // page is written.
         int clientCode = Integer.valueOf(RetrieveIcaClientCodeCookie(cookieList));
         // The object-code cookie is parsed for every client code, even those that never use it. A
         // missing or non-numeric icaObjectCode therefore aborts every page, not just code 1.
         int objectCode = Integer.valueOf(RetrieveIcaObjectCodeCookie(cookieList));
         // Read but not parsed, because only its presence matters when initCheck is given.
         String noClientDetectCookie = RetrieveNoClientDetectCookie(cookieList);
         String checkedAttribute = "";
         // A request carrying initCheck only shows the current setting, with the checkbox checked
         // when the cookie exists. Any request without initCheck, such as a submission of the
         // page's own form, rewrites or deletes the cookie.
         String initCheck = req.getParameter("initCheck");
         if (initCheck == null)
         {
               // Browsers leave an unchecked checkbox out of a form submission, so a missing
               // noDetectAtLogin means the user cleared the box.
               if (req.getParameter("noDetectAtLogin") == null)
               {
                  // Unchecked box: a max age of 0 makes encodeCookie write an epoch expiry, which
                  // deletes the cookie; the path must be the one it was set with.
                  resp.setHeader("Set-cookie", encodeCookie("noClientDetect", null,
                     0, null, "/", false));
               }
               else
               {
                  // The checkbox is echoed as checked on the page being returned, and the cookie
                  // is set for 31536000 seconds, that is 365 days of 86400 seconds each.
                  checkedAttribute = "CHECKED ";
                  resp.setHeader("Set-cookie", encodeCookie("noClientDetect",
                     "true", 31536000, null, "/", false));
               }
         }
         else if(noClientDetectCookie ==null)
         {
            // Any value of the noClientDetect cookie, empty included, leads to the checked branch
            // below. Only its absence leaves the box unchecked.
            checkedAttribute = "";
         }
         else
         {
            checkedAttribute="CHECKED ";
         }
         // When the bundle failed to load, this is the missing-resource message and never equals
         // "ja", so such pages always take the non-Japanese layouts and encoding.
         String language = getLocalizedClientDetectString("ClientLanguage");
         if (language.compareTo("ja") == 0)
         {
            // The Japanese page is sent with the shift_jis charset here, matching the encoding
            // used when the page's bytes are produced at the end.
            resp.setHeader("Content-type", "text/html; charset=shift_jis");
         }
         else
         {
            resp.setHeader("Content-type", "text/html");
         }
         resp.setContentType("text/html");
         // The stream is obtained before the body is built. An exception thrown between here and
         // the final write leaves it unwritten and unclosed by this method.
         ostream = resp.getOutputStream();
         // The page header used by every layout. onLoad brings the window to the front, as the
         // page is meant to show in a separate window that its own links can close.
         String content =
        "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">\n"
      + "<HTML>\n"
      + "<HEAD>\n"
      + "<TITLE>" + TITLE + "</TITLE>\n"
      + "</HEAD>\n"
      + "<BODY onLoad=\"window.focus();\">\n"
      + "<DIV ALIGN=CENTER>\n";
         // Appended once after the switch, so each branch only adds body content.
         String footer = "</DIV>\n"
      + "</BODY>\n"
      + "</HTML>";
         // Code 0 gets a page with several download choices. Codes 1 and 2 get probe scripts, 14
         // and 15 get Java-specific pages, and every other code goes to the default download page.
         switch (clientCode)
         {
            case 0:
            // The Japanese layout interleaves four bundle fragments with the code 5 and code 14
            // download paths and the checked attribute. The markup and the link prefix must come
            // from those fragments, because none is added here.
            if (language.compareTo("ja") == 0)
            {
               content = new StringBuffer(
                     content)
                     .append(getLocalizedClientDetectString("ClientLineOne"))
                     .append(clientData(5,2))
                     .append(getLocalizedClientDetectString("ClientLineTwo"))
                     .append(clientData(14,2))
                     .append(getLocalizedClientDetectString("ClientLineThree"))
                     .append(checkedAttribute)
                     .append(getLocalizedClientDetectString("ClientLineFour")).toString();
                  break;
            }
            else
               {
               // Offers download links for codes 5, 6 and 7 together, because this page does not
               // pick a single platform. It then adds the same close link and checkbox form used
               // by the other static layouts.
               content = new StringBuffer(
                     content)
                     .append("<h3>")
                     .append(getLocalizedClientDetectString(StringId_ClientHeadingUnix))
                     .append("</h3>")
                     .append("<p>")
                     .append(getLocalizedClientDetectString(StringId_NFuseRequiresClient))
                     .append("<p>")
                     .append(getLocalizedClientDetectString(StringId_CannotDetermineSunType))
                     .append("<p></p>")
                     .append("<p>")
                     .append(getLocalizedClientDetectString(StringId_ClickLinksToInstallUnixClient))
                     .append("<br><a href='/NFuseClients/")
                     .append(clientData(5,2))
                     .append("'>")
                     .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(5,1)))
                     .append("</a>")
                     .append("<br>")
                     .append("<a href='/NFuseClients/")
                     .append(clientData(6,2))
                     .append("'>")
                     .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(6,1)))
                     .append("</a>")
                     .append("<br>")
                     .append("<a href='/NFuseClients/")
                     .append(clientData(7,2))
                     .append("'>")
                     .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(7,1)))
                     .append("</a>")
                     .append("<p></p><p></p>")
                     .append("<p>")
                     .append(getLocalizedClientDetectString(StringId_ClickLinkIfInstallComplete))
                     .append("<p><a href='#' onClick='self.close()'><b><font size=-1>")
                     .append(getLocalizedClientDetectString(StringId_CloseWindow))
                     .append("</font></b></a>")
                     .append("<form name='checkboxForm' method=get action='com.pelvaro.nfuse.PNClientDetection'>")
                     .append("<input type='hidden' name='fromForm' value='on'>")
                     .append("<input type='checkbox' name='noDetectAtLogin' value='on' ")
                     .append(checkedAttribute)
                     .append(" onClick='submit()'>")
                     .append("<font size=-1><i>")
                     .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                     .append("</i></font></form>").toString();
                  break;
                  }
            // The object-code switch builds the whole body into popup, and content is replaced by
            // it after the switch.
            case 1:
               String popup = "";
               // Object code 1 selects a vbscript probe. Every other value, including 0 and
               // negatives, gets the JavaScript plugin probe in the default branch.
               switch (objectCode)
               {
                  case 1:
                     // The generated script tries two CreateObject names in turn. On Error Resume
                     // Next turns a failed creation into a nonzero Err.number instead of a script
                     // error. hasIcaObjVal returns 1 if either name succeeds and 0 otherwise, and
                     // the select case below branches on that value.
                     popup = new StringBuffer(content)
                        .append("<script language=\"vbscript\" type=\"text/vbscript\">").append("\n")
                        .append("<!--").append("\n")
                        .append("function hasIcaObjVal()").append("\n")
                        .append("    dim obj").append("\n")
                        .append("    Err.Clear").append("\n")
                        .append("    On Error Resume Next").append("\n")
                        .append("    GetIcaObjVer = 0").append("\n")
                        .append("    set obj = CreateObject(\"Citrix.ICAClient\")").append("\n")
                        .append("    if (Err.number = 0) then").append("\n")
                        .append("        hasIcaObjVal = 1").append("\n")
                        .append("    else").append("\n")
                        .append("        Err.Clear").append("\n")
                        .append("        set obj = CreateObject(\"Wfica.WficaCtl.1\")  'try version 1").append("\n")
                        .append("        if (Err.number = 0) then").append("\n")
                        .append("             hasIcaObjVal = 1").append("\n")
                        .append("        else").append("\n")
                        .append("\t\t\tErr.Clear").append("\n")
                        .append("\t\t\thasIcaObjVal = 0").append("\n")
                        .append("        end if").append("\n")
                        .append("    end if").append("\n")
                        .append("    set obj = Nothing").append("\n")
                        .append("end function").append("\n")
                        .append("select case hasIcaObjVal()").append("\n")
                        .append("    case 1").append("\n")
                        .toString();
                     // On a request without clientButton or fromForm, the found case just closes
                     // the window, so the user sees nothing when the client is present.
                     if (    (req.getParameter("clientButton") == null)
                              && (req.getParameter("fromForm") == null)
                        )
                     {
                           popup = new StringBuffer(popup).append("self.close").append("\n")
                           .toString();
                     }//EndIf
                     else
                     {
                           // Bundle strings are placed inside vbscript double-quoted literals as
                           // they are, so those bundle values must not contain a double quote or a
                           // line break. The form markup written here is the same checkbox form as
                           // on the static pages, sent through document.write.
                           popup = new StringBuffer(popup)
                        .append("\t\tpopupContent = \"<h3>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientHeadingActiveX, clientData(1,1)))
                        .append("</h3>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"<p>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientVersionFound, clientData(1,1)))
                        .append("\"\n")
                        .append("\t\tpopupContent = popupContent & \"<p></p><p></p>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"<p><a href='#' onClick='self.close()'><b><font size=-1>")
                        .append(getLocalizedClientDetectString(StringId_CloseWindow))
                        .append("</font></b></a>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<form name='checkboxForm' method=GET action='com.pelvaro.nfuse.PNClientDetection'>\"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<input type='hidden' name='fromForm' value='on'>\"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<input type='checkbox' name='noDetectAtLogin' value='on' \"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append(checkedAttribute).append(" \"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("onClick='submit()'>\"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<font size=-1><i>")
                        .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                        .append("</i></font></form>\"")
                        .append("\n")
                        .append("\t\tdocument.write(popupContent)").append("\n")
                        .toString();
                     }//EndElse
                     // The not-found branch is appended in both cases above. It writes a heading,
                     // a not-found message and a download link for code 1's path, then the close
                     // link and the checkbox form.
                     popup = new StringBuffer(popup)
                        .append("    case else").append("\n")
                        .append("\t\tpopupContent = \"<div align=center>\"").append("\n")
                        .append("\t\tpopupContent = \"<h3>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientHeadingActiveX, clientData(1,1)))
                        .append(" </h3>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"<p>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientVersionNotFound, clientData(1,1)))
                        .append("\"\n")
                        .append("\t\tpopupContent = popupContent & \"<p>")
                        .append(getLocalizedClientDetectString(
                           StringId_InstallClientAndClose))
                        .append("\"\n")
                        .append("\t\tpopupContent = popupContent & \"<p></p>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<p><a href='/NFuseClients/")
                        .append(clientData(1,2))
                        .append("'>")
                        .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(1,1)))
                        .append("</a>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"<p></p><p></p>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"<p><a href='#' "
                          + "onClick='self.close()'><b><font size=-1>")
                        .append(getLocalizedClientDetectString(StringId_CloseWindow))
                        .append("</font></b></a>\"").append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<form name='checkboxForm' method=get action='com.pelvaro.nfuse.PNClientDetection'>\"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<input type='hidden' name='fromForm' value='on'>\"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<input type='checkbox' name='noDetectAtLogin' value='on' \"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append(checkedAttribute)
                        .append(" \"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("onClick='submit()'>\"")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent & \"")
                        .append("<font size=-1><i>")
                        .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                        .append("</i></font></form>\"")
                        .append("\n")
                        .append("\t\tdocument.write(popupContent)").append("\n")
                        .append("end select").append("\n")
                        .append("//-->").append("\n")
                        .append("</script>").append("\n")
                        .toString();
                     break;
                  // The JavaScript probe walks every plugin and each of its MIME types, stopping
                  // at the first one whose type is application/x-ica. It returns 1 if found and 0
                  // otherwise.
                  default:
                     popup = new StringBuffer(content)
                        .append("<script language=\"javascript\" type=\"text/javascript\">").append("\n")
                        .append("<!--").append("\n")
                        .append("function GetIcaExistence()").append("\n")
                        .append("{").append("\n")
                        .append("    var idx;").append("\n")
                        .append("    var plugIn;").append("\n")
                        .append("    var mimeIdx;").append("\n")
                        .append("    var mimeCount;").append("\n")
                        .append("    var ver = 0;").append("\n")
                        .append("    var found = 0;").append("\n")
                        .append("    var count = navigator.plugins.length;").append("\n")
                        .append("    for (idx = 0; (found==0) && (idx < count); idx++)").append("\n")
                        .append("    {").append("\n")
                        .append("        plugIn = navigator.plugins[idx];").append("\n")
                        .append("        mimeCount = plugIn.length;").append("\n")
                        .append("        for (mimeIdx = 0; (found==0) && (mimeIdx < mimeCount); mimeIdx++)").append("\n")
                        .append("        {").append("\n")
                        .append("            if (plugIn[mimeIdx].type == \"application/x-ica\")").append("\n")
                        .append("            {").append("\n")
                        .append("                found = 1;").append("\n")
                        .append("            }").append("\n")
                        .append("        }").append("\n")
                        .append("    }").append("\n")
                        .append("    return found;").append("\n")
                        .append("}").append("\n")
                        .append("var IsPlugIn = GetIcaExistence();").append("\n")
                        .append("switch (IsPlugIn)").append("\n")
                        .append("{").append("\n")
                        .append("case 1:").append("\n")
                        .toString();
                     // Same rule as the vbscript branch: the found case closes the window unless
                     // the request came from a button or the form.
                     if (    (req.getParameter("clientButton") == null)
                              && (req.getParameter("fromForm") == null))
                     {
                           popup = new StringBuffer(popup)
                           .append("close();").append("\n")
                           .toString();
                     }//EndIf
                     else
                     {
                           // The found message uses the same bundle keys and the code 1 label as
                           // the vbscript branch. The strings go into JavaScript double-quoted
                           // literals, so the same quoting rule holds.
                           popup = new StringBuffer(popup)
                        .append("\t\tpopupContent = \"<h3>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientHeadingActiveX, clientData(1,1)))
                        .append("</h3>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientVersionFound, clientData(1,1)))
                        .append("\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p></p><p></p>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p><a href='#' onClick='self.close()'><b><font size=-1>")
                        .append(getLocalizedClientDetectString(StringId_CloseWindow))
                        .append("</font></b></a>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<form name='checkboxForm' method=GET action='com.pelvaro.nfuse.PNClientDetection'>\";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<input type='hidden' name='fromForm' value='on'>\";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<input type='checkbox' name='noDetectAtLogin' value='on' \";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append(checkedAttribute).append(" \";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append(" onClick='submit()'>\";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<font size=-1><i>")
                        .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                        .append("</i></font></form>\";")
                        .append("\n")
                        .append("\t\tdocument.write(popupContent);").append("\n")
                        .toString();
                     }//EndElse

                     // The break is appended after either found variant, so the close() and
                     // found-message paths both end before the default label. The not-found text
                     // uses ClientHeadingPlugin and code 1's download path.
                     popup = new StringBuffer(popup)
                        .append(" \t      break;").append("\n")
                        .append("    default:").append("\n")
                        .append("\t\tpopupContent = \"<h3>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientHeadingPlugin, clientData(1,1)))
                        .append("</h3>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p>")
                        .append(getLocalizedClientDetectString(
                           StringId_ClientVersionNotFound, clientData(1,1)))
                        .append("\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p>")
                        .append(getLocalizedClientDetectString(
                           StringId_InstallClientAndClose))
                        .append("\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p></p>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<p><a href='/NFuseClients/")
                        .append(clientData(1,2))
                        .append("'>")
                        .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(1,1)))
                        .append("</a>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p></p><p></p>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p><a href='#' "
                                + "onClick='self.close()' "
                                + "class=closeWin><b><font size=-1>")
                        .append(getLocalizedClientDetectString(StringId_CloseWindow))
                        .append("</font></b></a>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<form name='checkboxForm' method=get action='com.pelvaro.nfuse.PNClientDetection'>\";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<input type='hidden' name='fromForm' value='on'>\";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<input type='checkbox' name='noDetectAtLogin' "
                                +"value='on' \";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append(checkedAttribute).append(" \";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append(" onClick='submit()'>\";")
                        .append("\n")
                        .append("\t\tpopupContent = popupContent + \"")
                        .append("<font size=-1><i>")
                        .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                        .append("</i></font></form>\";")
                        .append("\n")
                        .append("        document.write(popupContent);").append("\n")
                        .append("        break;").append("\n")
                        .append("}").append("\n")
                        .append("//-->").append("\n")
                        .append("</script>").append("\n")
                        .toString();
                     break;
               }
               content = popup;
               break;
            // Unlike code 1, there is no clientButton or fromForm check. A found plugin always
            // closes the window, and only a missing plugin produces the install page with code 2's
            // label and path.
            case 2:
               {
      content = new StringBuffer(content)
      .append("<script language=\"javascript\" type=\"text/javascript\">").append("\n")
      .append("<!--").append("\n")
      .append("function GetIcaExistence()").append("\n")
      .append("{").append("\n")
      .append("    var idx;").append("\n")
      .append("    var plugIn;").append("\n")
      .append("    var mimeIdx;").append("\n")
      .append("    var mimeCount;").append("\n")
      .append("    var ver = 0;").append("\n")
      .append("    var found = 0;").append("\n")
      .append("    var count = navigator.plugins.length;").append("\n")
      .append("    //document.write(\"Plug-In count = \" + count + \"<br>\")").append("\n")
      .append("    for (idx = 0; (found==0) && (idx < count); idx++)").append("\n")
      .append("    {").append("\n")
      .append("        plugIn = navigator.plugins[idx];").append("\n")
      .append("        mimeCount = plugIn.length;").append("\n")
      .append("        for (mimeIdx = 0; (found==0) && (mimeIdx < mimeCount); mimeIdx++)").append("\n")
      .append("        {").append("\n")
      .append("            if (plugIn[mimeIdx].type == \"application/x-ica\")").append("\n")
      .append("            {").append("\n")
      .append("                //document.write(plugIn.filename+\"<br>\");").append("\n")
      .append("                //document.write(plugIn.description+\"<br>\");").append("\n")
      .append("                found = 1;").append("\n")
      .append("            }").append("\n")
      .append("        }").append("\n")
      .append("    }").append("\n")
      .append("    return found;").append("\n")
      .append("}").append("\n")
      .append("var IsPlugIn = GetIcaExistence();").append("\n")
      .append("switch (IsPlugIn)").append("\n")
      .append("{").append("\n")
      .append("    case 0:").append("\n")
      .append("\t\tpopupContent = \"<h3>")
      .append(getLocalizedClientDetectString(StringId_ClientHeadingPlugin ,clientData(2,1)))
      .append("</h3>\";").append("\n")
      .append("\t\tpopupContent = popupContent + \"<p>")
      .append(getLocalizedClientDetectString(StringId_ClientVersionNotFound ,clientData(2,1)))
      .append("\";").append("\n")
      .append("\t\tpopupContent = popupContent + \"<p>")
      .append(getLocalizedClientDetectString( StringId_InstallClientAndClose))
      .append("\";").append("\n")
      .append("\t\tpopupContent = popupContent + \"<p></p>\";").append("\n")
      .append("\t\tpopupContent = popupContent + \"<p><a href='/NFuseClients/")
      .append(clientData(2,2))
      .append("'>")
      .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(2,1)))
      .append("</a>\";").append("\n")
      .append("\t\tpopupContent = popupContent + \"<p></p><p></p>\";").append("\n")
                        .append("\t\tpopupContent = popupContent + \"<p><a href='#' onClick='self.close()'"
                                    + "><b><font size=-1>")
      .append(getLocalizedClientDetectString(StringId_CloseWindow))
      .append("</font></b></a>\";").append("\n")
      .append("\t\tpopupContent = popupContent + \"")
      .append("<form name='checkboxForm' method=get action='com.pelvaro.nfuse.PNClientDetection'>\";")
                        .append("\n")
      .append("\t\tpopupContent = popupContent + \"")
      .append("<input type='hidden' name='fromForm' value='on'>\";")
                        .append("\n")
      .append("\t\tpopupContent = popupContent + \"")
      .append("<input type='checkbox' name='noDetectAtLogin' value='on' \";")
                        .append("\n")
      .append("\t\tpopupContent = popupContent + \"")
      .append(checkedAttribute).append(" \";")
      .append("\n")
      .append("\t\tpopupContent = popupContent + \" onClick='submit()'>\";")
                        .append("\n")
      .append("\t\tpopupContent = popupContent + \"")
      .append("<font size=-1><i>")
      .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
      .append("</i></font></form>\";").append("\n")
      .append("        document.write(popupContent);").append("\n")
      .append("        break;").append("\n")
      .append("    default:").append("\n")
      .append("        close();").append("\n")
      .append("        break;").append("\n")
      .append("}").append("\n")
      .append("//-->").append("\n")
      .append("</script>").append("\n")
      .toString();
               }
            break;
            // A static page with one download link for the Java setup path and the installation
            // instructions text, followed by the usual close link and checkbox form. No script and
            // no probe are involved.
            case 14:
               content = new StringBuffer(content).append("<h3>")
                  .append(getLocalizedClientDetectString(StringId_ClientHeadingJavaApplicationMode))
                  .append("</h3>")
                  .append("<p>")
                  .append(getLocalizedClientDetectString(StringId_NFuseRequiresClient))
                  .append("<p>")
                  .append(getLocalizedClientDetectString(StringId_JavaClientApplicationModeDetected))
                  .append("<p></p>")
                  .append("<p>")
                  .append(getLocalizedClientDetectString(StringId_ClickToInstallJavaClient))
                  .append("<ul>")
                  .append("<li><a href='/NFuseClients/")
                  .append(clientData(14,2))
                  .append("'>")
                  .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(14,1)))
                  .append("</a>")
                  .append("<p><i>")
                  .append(getLocalizedClientDetectString(StringId_InstallationInstructions))
                  .append("</i>")
                  .append("<BR>")
                  .append(getLocalizedClientDetectString(StringId_InstallSteps))
                 .append("<p></p><p></p>")
                 .append("<p>")
                 .append(getLocalizedClientDetectString(StringId_ClickLinkIfInstallComplete))
                 .append("<p><a href='#' onClick='self.close()'><b><font size=-1>")
                 .append(getLocalizedClientDetectString(StringId_CloseWindow))
                 .append("</font></b></a>")
                 .append("<form name='checkboxForm' method=get action='com.pelvaro.nfuse.PNClientDetection'>")
                 .append("<input type='hidden' name='fromForm' value='on'>")
                 .append("<input type='checkbox' name='noDetectAtLogin' value='on' ")
                 .append(checkedAttribute)
                 .append(" onClick='submit()'>")
                 .append("<font size=-1><i>")
                 .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                 .append("</i></font></form>").toString();
               break;
            case 15: //Java applet

               // popupContent collects the script in pieces. Its opening and closing tags are
               // added in separate steps so that either body below sits between them.
               popupContent=new StringBuffer(content)
                  .append("<SCRIPT LANGUAGE=\"Javascript\" TYPE=\"text/javascript\">")
                  .append("\n")
                  .append("<!--")
                  .append("\n")
                  .toString();
               //if not opened from a button or the form, just close the window
               if(    (req.getParameter("clientButton") == null)
                        && (req.getParameter("fromForm") == null))
               {
                     popupContent=new StringBuffer(popupContent)
                        .append("self.close();")
                        .append("\n")
                        .toString();
               }//EndIf
               else
               {
                  // Reports that the Java applet mode is in use, with code 15's label in the
                  // heading. There is no download link, because code 15 defines no line-2 path.
                  popupContent=new StringBuffer(popupContent)
                     .append("\t\tpopupContent = \"<h3>")
                     .append(getLocalizedClientDetectString(StringId_ClientHeading, clientData(15,1)))
                     .append("</h3>\";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \"<p>")
                     .append(getLocalizedClientDetectString(StringId_ClientJavaAppletMode))
                     .append("\";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \"<p></p><p></p>\";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \"<p><a href='#' onClick='self.close()'><b><font size=-1>")
                     .append(getLocalizedClientDetectString(StringId_CloseWindow))
                     .append("</font></b></a>\";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \"")
                     .append("<form name='checkboxForm' method=GET action='com.pelvaro.nfuse.PNClientDetection'>")
                     .append("\";").append("\n")
                     .append("\t\tpopupContent = popupContent + \"")
                     .append("<input type='hidden' name='fromForm' value='on'>\";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \"")
                     .append("<input type='checkbox' name='noDetectAtLogin' value='on' \";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \"")
                     .append(checkedAttribute).append("\";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \" onClick='submit()'>\";")
                     .append("\n")
                     .append("\t\tpopupContent = popupContent + \"")
                     .append("<font size=-1><i>")
                     .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                     .append("</i></font></form>\";")
                     .append("\n")
                     .append("\t\tdocument.write(popupContent);")
                     .append("\n")
                     .toString();
               }//EndElse (window close)
               // The closing comment marker and SCRIPT tag are added for both branches above.
               popupContent=new StringBuffer(popupContent)
               .append("//-->")
                  .append("\n")
                  .append("</SCRIPT>")
                  .append("\n")
                  .toString();
               content = popupContent;
               break;
            // Handles codes 3 to 13 and any other value not matched above. An unknown code such as
            // 99 makes clientData return null, so the word "null" appears in the heading, in the
            // link and in the href.
            default:
               content = new StringBuffer(content).append("<h3>")
                  .append(getLocalizedClientDetectString(StringId_ClientHeading, clientData(clientCode,1)))
                  .append("</h3>")
                  .append("<p>")
                  .append(getLocalizedClientDetectString(StringId_NFuseRequiresClient))
                  .append("<p>")
                  .append(getLocalizedClientDetectString(StringId_RecommendedICAClient, clientData(clientCode,1)))
                  .append(".")
                  .append("<p></p>")
                  .append("<p>")
                  .append(getLocalizedClientDetectString(StringId_ClickLinkToInstallRecommendedClient))
                  .append("<p><a href='/NFuseClients/")
                  .append(clientData(clientCode,2))
                  .append("'>")
                  .append(getLocalizedClientDetectString(StringId_ClientInstallPrompt,clientData(clientCode,1)))
                  .append("</a>")
                  .append("<p></p><p></p>")
                  .append("<p>")
                  .append(getLocalizedClientDetectString(StringId_ClickLinkIfInstallComplete))
                  .append("<p><a href='#' onClick='self.close()'><b><font size=-1>")
                  .append(getLocalizedClientDetectString(StringId_CloseWindow))
                  .append("</font></b></a>")
                  .append("<form name='checkboxForm' method=get action='com.pelvaro.nfuse.PNClientDetection'>")
                  .append("<input type='hidden' name='fromForm' value='on'>")
                  .append("<input type='checkbox' name='noDetectAtLogin' value='on' ")
                  .append(checkedAttribute)
                  .append(" onClick='submit()'>")
                  .append("<font size=-1><i>")
                  .append(getLocalizedClientDetectString(StringId_DoNotShowAtLogin))
                  .append("</i></font></form>")
                  .toString();
               break;
         }
         // The footer goes on here so every branch ends with the same tags. A Japanese page is
         // encoded in the shift_jis its Content-type header names, others in the JVM default.
         byte data[] = new StringBuffer(content).append(
            footer).toString().getBytes(language.compareTo("ja") == 0 ? "shift_jis" : Utilities.getDefaultEncoding());
         // The whole page is sent in one write, and closing the stream ends the response body.
         ostream.write(data);
         ostream.close();
      }
      catch (Exception ex)
      {
         // Any failure, including a missing cookie or a bad number, is only printed to standard
         // output. No error status is set, and whatever the response held before the failure is
         // what the browser receives.
         System.out.println("Exception:"+ex);
      }
   }// EndPublicvoid
}// EndPublicclassPNClientDetection
