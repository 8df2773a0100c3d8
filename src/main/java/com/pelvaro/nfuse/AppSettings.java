package com.pelvaro.nfuse;

/**
 * <code>AppSettings</code> is a helper class to hold parameters needed to
 * configure the window appearance of an application.
 * <p>
 * Each setter marks its setting as valid, so that the settings of one
 * <code>AppSettings</code> object can be laid over another one with
 * <code>overlaySettings</code>.
 */

public class AppSettings extends WebPNObject
{
   /**
    * One bit per setting, set by the setters and never cleared. overlaySettings reads the bits to
    * decide which values to copy from another object.
    */
   private int validSettingsMask;


  // masks for the various marshalled settings

  final static int VALID_WINDOW_TYPE   = 0x00000001;
  final static int VALID_COLOR_DEPTH   = 0x00000002;
  final static int VALID_SOUND         = 0x00000004;
  final static int VALID_VIDEO         = 0x00000008;
  final static int VALID_ENCRYPTION    = 0x00000010;
  final static int VALID_DESKTOP       = 0x00000020;
  final static int VALID_STARTMENU     = 0x00000040;
  final static int VALID_FOLDER        = 0x00000400;
  final static int VALID_DESCRIPTION   = 0x00000800;
  final static int VALID_ICONFILE      = 0x00000080;
  final static int VALID_PERCENT       = 0x00000100;
  final static int VALID_PIXELS        = 0x00000200;
  final static int VALID_ALL           = 0xFFFFFFFF;


  private String windowType;
  private int windowHeight;
  private int windowWidth;
  /**
   * Holds the percentage, which getWindowPercent reports only when windowType is "percent".
   */
  private int windowScale;
  private int colorDepth;
  private String soundType;
  private String videoType;
  private String encryptionLevel;
  private String folder;
  private String description;
  private boolean placeOnDesktop;
  private boolean placeInStartMenu;
  private String iconFile;


  /**
   * Creates an <code>AppSettings</code> object initialized with default
   * parameters
   * 
   */
  public AppSettings()
  {
    // Passes false for rethrow, unlike AppListCache, whose no-argument constructor passes true.
    this(false);
  }


  public AppSettings(boolean rethrow)
  {
    super(rethrow);
  }

  /**
   * Returns the color depth parameter in number of bits per pixel
   * 
   * @return color depth
   */
  public int getColorDepth() throws PNException
  {
    return colorDepth;
  }

  /**
   * Returns the short description for the application
   * 
   * @return short description
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Returns the flag to place the short-cut to the application on the Desktop
   * 
   * @return <code>true</code> or <code>false</code>
   */
  public boolean getDesktop()
  {
    return placeOnDesktop;
  }

  /**
   * Returns the string value to be used as the encryption level when launching
   * the application
   * 
   * @return encryptionLevel <code>String</code>
   */
  public String getEncryptionLevel()
  {
     return encryptionLevel;
  }

  /**
   * Returns the Folder on the client-side to place the icon
   * 
   * @return the folder name in String
   */
  public String getFolder()
  {
    return folder;
  }

  /**
   * Returns the path to an icon file for the application shortcut
   * 
   * @return the path to icon in String
   */
  public String getIconFile()
  {
    return iconFile;
  }

  /**
   * Returns the sound rendering to be used (function based)
   * 
   * @return sound rendering. Please see the Webapp document for all supported
   *         values
   */
  public String getSoundType()
  {
    return soundType;
  }

  /**
   * Returns the flag to place the short-cut to the application in the Start
   * Menu
   * 
   * @return <code>true</code> or <code>false</code>
   */
  public boolean getStartmenu()
  {
     return placeInStartMenu;
  }
 

   int getValidMask()
   {
      return validSettingsMask;
   }
  /**
   * Returns the video rendering to be used (function based)
   * 
   * @return video rendering to be used. Please see the Webapp document for all
   *         supported values
   */
  public String getVideoType()
  {
    return videoType;
  }


  /**
   * Returns the window height in pixels
   * 
   * @return the window height in pixels
   */
  public int getWindowHeight() throws PNException
  {
    return windowHeight;
  }

  /**
   * Returns the window size in percentage of the screen resolution
   * 
   * @return the window size as a percentage of the screen resolution
   */
  public int getWindowPercent() throws PNException
  {
    int p = 0;

    // Case-sensitive comparison. Example: after setWindowPercentage(50) with type "pixels", this
    // returns 0. The stored 50 is reported only once the type is "percent".
    if ("percent".equals(windowType) == true)
      p = windowScale;
    return p;
  }

  /**
   * Returns the window type
   * 
   * @return <code>String</code> to indicate the window type
   */
  public String getWindowType() throws PNException
  {
    return windowType;
  }

  /**
   * Returns the window width in pixels
   * 
   * @return the window width in pixels
   */
  public int getWindowWidth() throws PNException
  {
    return windowWidth;
  }

   /**
    * It will overwrite whatever settings object this is called on with the parameters
    * of passed in object.
    * @param settings
    * @throws PNException
    */
   public void overlaySettings(AppSettings settings) throws PNException {
      // Copies each setting whose bit is set in the source mask, going through the setters. The
      // target's bit for that setting becomes set as well, and a value a setter rejects leaves the
      // target unchanged. Window type is applied first, then percent, then pixels.
      int validSettings = settings.getValidMask();

      if ((validSettings & VALID_WINDOW_TYPE) != 0) {
         setWindowType(settings.getWindowType());
      }
      
      if ((validSettings & VALID_PERCENT) != 0) {
         // getWindowPercent gives 0 unless the source's type is "percent". Example: a source with
         // the percent bit set, scale 50 and type "pixels" sets the target's scale to 0.
         setWindowPercentage(settings.getWindowPercent());
      }
         
      if ((validSettings & VALID_PIXELS) != 0) {
         setWindowPixels(settings.getWindowWidth(), settings.getWindowHeight());
      }

      if ((validSettings & VALID_COLOR_DEPTH) != 0) {
         setColorDepth(settings.getColorDepth());
      }
         
      if ((validSettings & VALID_SOUND) != 0) {
         setSoundType(settings.getSoundType());
      }
        
      if ((validSettings & VALID_VIDEO) != 0) {
         setVideoType(settings.getVideoType());
      }
        
      if ((validSettings & VALID_ENCRYPTION) != 0) {
         setEncryptionLevel(settings.getEncryptionLevel());
      }
       
      if ((validSettings & VALID_FOLDER) != 0) {
         setFolder(settings.getFolder());
      }
        
      if ((validSettings & VALID_DESCRIPTION) != 0) {
         setDescription(settings.getDescription());
      }
         
      if ((validSettings & VALID_ICONFILE) != 0) {
         setIconFile(settings.getIconFile());
      }

      if ((validSettings & VALID_STARTMENU ) != 0) {
         setStartmenu(settings.getStartmenu());
      }

      if ((validSettings & VALID_DESKTOP) != 0) {
         setDesktop(settings.getDesktop());
      }         
   }

   /**
    * Specifies the color depth parameter in number of bits per pixel
    * 
    * @param depth -
    *           the color depth in number of bits per pixel
    */
   public void setColorDepth(int depth) throws PNException
   {
      // Negative depths are ignored, leaving the previous value and its bit as they were. Zero is
      // accepted.
      if (depth >= 0) {
         colorDepth = depth;
         setValid(VALID_COLOR_DEPTH);
      }
   }

   /**
    * Specifies the short description for the application
    * 
    * @param desc -
    *           short description
    */
   public void setDescription(String desc)
   {
      // Null is stored and marked valid here, as in setFolder and setIconFile, so overlaying can
      // clear the target's value.
      setValid(VALID_DESCRIPTION);
      description = desc;
   }

   /*
    * Specifies the flag to place the short-cut on the Desktop
    * 
    * @param desktop - <code>true</code> or <code>false</code>
    */
   public void setDesktop(boolean desktop)
   {
      setValid(VALID_DESKTOP);
      placeOnDesktop = desktop;
   }

   /**
    * Specifies the string value for the encryption level to be used when
    * launching the application
    * 
    * @param encryptionLevel
    *           <code>String</code>
    */
   public void setEncryptionLevel(String encryptionLevel)
   {
      // A null level is ignored rather than stored, so it never clears an earlier value.
      // setSoundType and setVideoType behave the same way.
      if (encryptionLevel != null) {
         setValid(VALID_ENCRYPTION);
         this.encryptionLevel = encryptionLevel;
      }
   }

   /**
    * Specifies the Folder to place the icon on client-side
    * 
    * @param folder -
    *           the folder name in String
    */
   public void setFolder(String folder)
   {
      setValid(VALID_FOLDER);
      this.folder = folder;
   }

   /**
    * Specifies the path to the icon file for the application shortcut
    * 
    * @param iconFile
    *           the path to icon in String
    */
   public void setIconFile(String iconFile)
   {
      setValid(VALID_ICONFILE);
      this.iconFile = iconFile;
   }

   /**
    * Specifies the sound rendering to be used (function based)
    * 
    * @param sound -
    *           sound rendering. Please see the Webapp document for all
    *           supported values
    */
   public void setSoundType(String sound)
   {
      if (sound != null) {
        setValid(VALID_SOUND);
        soundType = sound;
      }
   }

   /**
    * Specifies the flag to place the short-cut in the Start Menu
    * 
    * @param startmenu
    *           <code>true</code> or <code>false</code>
    */
   public void setStartmenu(boolean startmenu)
   {
      setValid(VALID_STARTMENU);
      placeInStartMenu = startmenu;
   }

   /**
    * Bits are only OR-ed in; nothing in this class clears one.
    */
   private void setValid(int mask)
   {
      validSettingsMask |= mask;
   }
   
   /**
    * Specifies the video rendering to be used (function based)
    * 
    * @param video -
    *           video rendering to be used. Please see the Webapp document for
    *           all supported values
    */
   public void setVideoType(String video)
   {
     if (video != null) {
        setValid(VALID_VIDEO);
        videoType = video;
     }
   }

   /**
    * Specifies the window size as a percentage of the screen resolution
    * 
    * @param percent -
    *           the window size as a percentage of the screen resolution
    */
   public void setWindowPercentage(int percent)
   {
      // No range check: any int, including negative values or values over 100, is stored and
      // marked valid.
      windowScale = percent;
      setValid(VALID_PERCENT);
   }

   /**
    * Specifies the window size in pixels in both coordinate
    * 
    * @param width -
    *           the window width in pixels
    * @param height -
    *           the window height in pixels
    */
   public void setWindowPixels(int width, int height)
   {
      // Both sides must be at least 1; the MAX_VALUE bound excludes only Integer.MAX_VALUE itself.
      // Otherwise neither value changes and the bit is not set. Example: (800, 0) is ignored.
      if ((width > 0 ) && (width < Integer.MAX_VALUE) && (height > 0) && (height < Integer.MAX_VALUE)) {
        windowHeight = height;
        windowWidth = width;        
        setValid(VALID_PIXELS);
      }
   }

   /**
     * Specifies the window type
     * Generally the following two values are used:
     * <ul>
     * <li> pixels - the value has already been set by setWindowPixels() </li>
     * <li> percent - the value has already been set by setWindowPercentage()  </li>
     * </ul>
     * @param type -
     *           the window type
     */
   public void setWindowType(String type) throws PNException
   {
     // Any string is stored and marked valid; it is not checked against the values listed above.
     windowType = type;
     setValid(VALID_WINDOW_TYPE);
   }
 }
