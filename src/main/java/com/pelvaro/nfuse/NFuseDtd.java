/*
 * Collects the DTD version (1.2) and the fixed attribute-value strings, each prefixed with the
 * element and attribute it belongs to, so code in this package builds and compares documents
 * against one shared spelling. Every member is a package-private static final, so only classes in
 * com.pelvaro.nfuse can use them. Nothing here reads or checks these values; deciding which group
 * a received value belongs to is left to callers.
 */
package com.pelvaro.nfuse;

public class NFuseDtd {
  // NFuse DTD Version
  /** Holds major DTD version. */
  static final int    currentVersionMajor   = 1;

  /** Holds minor DTD version. */
  static final int    currentVersionMinor   = 2;


  /**
   * Several groups repeat the literals "true" and "false". As compile-time constant strings they
   * are interned by Java, so AppOnDesktop_value_true == Settings_appisdesktop_true is true, and an
   * equals test against either gives the same answer.
   */
  static final String AppOnDesktop_value_true = "true";
  static final String AppOnDesktop_value_false = "false";

  static final String AppInStartmenu_value_true = "true";
  static final String AppInStartmenu_value_false = "false";

  /**
   * These six address types match the ServerAddress group literal for literal, so a value such as
   * "dot-port" compares equal to the same-named constant in either group.
   */
  static final String ClientAddress_addresstype_no_change = "no-change";
  static final String ClientAddress_addresstype_dot = "dot";
  static final String ClientAddress_addresstype_dns = "dns";
  static final String ClientAddress_addresstype_dot_port = "dot-port";
  static final String ClientAddress_addresstype_dns_port = "dns-port";
  static final String ClientAddress_addresstype_uri = "uri";

  static final String ClientType_ica30 = "ica30";
  static final String ClientType_viewsoft = "viewsoft";
  static final String ClientType_all = "all";

  static final String ConnectionType_tcp = "tcp";
  static final String ConnectionType_ssl = "ssl";
  static final String ConnectionType_socks = "socks";
  static final String ConnectionType_http_tunnel = "http-tunnel";

  static final String DataType_value_app = "app";
  static final String DataType_value_server = "server";

  static final String DesiredDetails_defaults = "defaults";
  static final String DesiredDetails_icon = "icon";
  static final String DesiredDetails_all = "all";

  static final String Domain_type_NT = "NT";

  /**
   * The _minimum_ pair holds "true"/"false" rather than a level name, so it is a separate flag,
   * not a sixth encryption level.
   */
  static final String Encryption_basic = "basic";
  static final String Encryption_rc5_login = "rc5-login";
  static final String Encryption_rc5_40 = "rc5-40";
  static final String Encryption_rc5_56 = "rc5-56";
  static final String Encryption_rc5_128 = "rc5-128";
  static final String Encryption_minimum_true = "true";
  static final String Encryption_minimum_false = "false";

  static final String ErrorId_failed_credentials = "failed-credentials";
  static final String ErrorId_no_server = "no-server";
  static final String ErrorId_must_change_credentials = "must-change-credentials";
  static final String ErrorId_expired_credentials = "expired-credentials";
  static final String ErrorId_version_mismatch = "version-mismatch";
  static final String ErrorId_bad_request = "bad-request";
  static final String ErrorId_no_alt_address = "no-alt-address";
  static final String ErrorId_parser_error = "parser-error";
  static final String ErrorId_unspecified = "unspecified";
  static final String ErrorId_ticketing_disabled = "ticketing-disabled";
  /**
   * Although it sits directly after the error ids, this constant starts its own Flags group and is
   * not an error id.
   */
  static final String Flags_alt_addr = "alt-addr";

  static final String Password_encoding_cleartext = "cleartext";
  static final String Password_encoding_ctx1 = "ctx1";
  static final String Password_encoding_rsa56 = "rsa56";
  static final String Password_encoding_rsa128 = "rsa128";

  static final String Settings_appisdisabled_true = "true";
  static final String Settings_appisdisabled_false = "false";

  static final String Settings_appisdesktop_true = "true";
  static final String Settings_appisdesktop_false = "false";

  static final String Scope_traverse_onelevel = "onelevel";
  static final String Scope_traverse_subtree = "subtree";

  static final String ServerAddress_addresstype_no_change = "no-change";
  static final String ServerAddress_addresstype_dot = "dot";
  static final String ServerAddress_addresstype_dns = "dns";
  static final String ServerAddress_addresstype_dot_port = "dot-port";
  static final String ServerAddress_addresstype_dns_port = "dns-port";
  static final String ServerAddress_addresstype_uri = "uri";

  static final String ServerType_win32 = "win32";
  static final String ServerType_videoframe = "videoframe";
  static final String ServerType_x = "x";
  static final String ServerType_java = "java";
  static final String ServerType_viewsoft = "viewsoft";
  static final String ServerType_all = "all";

  /**
   * SoundType and VideoType hold identical literals in all four entries, so a bare value cannot
   * tell the two groups apart; callers must know which attribute they are reading.
   */
  static final String SoundType_none = "none";
  static final String SoundType_basic = "basic";
  static final String SoundType_minimum_true = "true";
  static final String SoundType_minimum_false = "false";

  static final String VideoType_none = "none";
  static final String VideoType_basic = "basic";
  static final String VideoType_minimum_true = "true";
  static final String VideoType_minimum_false = "false";

  /**
   * Window types; values are matched case-sensitively by String.equals, so "Pixels" would not
   * match WinType_pixels.
   */
  static final String WinType_pixels = "pixels";
  static final String WinType_percent = "percent";
  static final String WinType_seamless = "seamless";
  static final String WinType_fullscreen = "fullscreen";
}
