/*
 * Builds an application-list request from the stored names, attributes, client and server types,
 * CRC and credentials. It sends the request through the inherited sendAndReceive and turns each
 * app entry in the reply into an App, which it adds to appDataList. Callers set the types and
 * credentials and may add names or attributes. They then run the inherited Transact, which calls
 * TransactImpl and may call ProtocolFallBack before resending; getAppData then returns the
 * gathered list. Icons found in the reply are written to the shared gif cache as a side effect.
 */
package com.pelvaro.nfuse;

import com.pelvaro.xml.NFuseProtocol.AppData;
import com.pelvaro.xml.NFuseProtocol.AppDataSet;
import com.pelvaro.xml.NFuseProtocol.AppInStartmenu;
import com.pelvaro.xml.NFuseProtocol.AppOnDesktop;
import com.pelvaro.xml.NFuseProtocol.Details;
import com.pelvaro.xml.NFuseProtocol.Domain;
import com.pelvaro.xml.NFuseProtocol.Encryption;
import com.pelvaro.xml.NFuseProtocol.Group;
import com.pelvaro.xml.NFuseProtocol.Password;
import com.pelvaro.xml.NFuseProtocol.RequestAppData;
import com.pelvaro.xml.NFuseProtocol.ResponseAppData;
import com.pelvaro.xml.NFuseProtocol.ResponseError;
import com.pelvaro.xml.NFuseProtocol.Scope;
import com.pelvaro.xml.NFuseProtocol.Settings;
import com.pelvaro.xml.NFuseProtocol.SoundType;
import com.pelvaro.xml.NFuseProtocol.VideoType;
import com.pelvaro.xml.rt.XmlMessage;

import java.util.Vector;

class ApplistTransaction extends CharlotteTransaction {
	private Credentials credentials;
	/**
	 * Growable buffer: only the first numAppNames slots hold names, and the slots after them may
	 * be unused nulls.
	 */
	private String[] appNames;
	private int numAppNames;
	/**
	 * Uses the same buffer-and-count scheme as appNames, with numDesiredAttributes as the count.
	 */
	private String[] desiredAttributes;
	private int numDesiredAttributes;
	private String serverType;
	private String CRC;
	private String clientType;
	/**
	 * Created in the constructor and appended to on every TransactImpl call without being cleared,
	 * so apps from earlier runs stay in it.
	 */
	Vector appDataList = null;

	public ApplistTransaction(Credentials creds, String transport,
			String citrixServer, int citrixServerTcpPort, String sslServer,
			int sslServerTcpPort) throws PNException {
		super(transport, citrixServer, citrixServerTcpPort, sslServer,
				sslServerTcpPort);
		credentials = creds;
		appDataList = new Vector();
	}

	/**
	 * Called by the base class before it resends at an older protocol version. Group credentials
	 * make it fail with NFuseServerLowerVersion; any other credentials lead to the CRC being
	 * dropped, so the resent request carries none.
	 */
	public void ProtocolFallBack(int majorVersion, int minorVersion)
			throws PNException {
		if ((credentials != null)
				&& (credentials instanceof com.pelvaro.nfuse.GroupCredentials)) {
			throw new PNException("NFuseServerLowerVersion");
		}
		setCRC(null);
	}

	public void TransactImpl() throws PNException {

		String tempAppName[];
		String tempDesiredAttributes[];

		RequestAppData reqPckt = new RequestAppData();
		int index;
		ResponseAppData response = new ResponseAppData();

		// set scope of request
		Scope s = new Scope();
		s.traverse = NFuseDtd.Scope_traverse_onelevel;
		reqPckt.Scope = s;

		// set app name if any
		if (appNames != null) {
			// Trims the buffer to its filled part so unused trailing slots are not sent; for
			// example, three addAppName calls leave a 32-slot array, and only its first three
			// entries are copied.
			if (numAppNames != appNames.length) {
				tempAppName = new String[numAppNames];
				System.arraycopy(appNames, 0, tempAppName, 0, numAppNames);
				reqPckt.AppName = tempAppName;
			} else {
				reqPckt.AppName = appNames;
			}
		}
		// set desired attribute if any
		if (desiredAttributes != null) {
			if (numDesiredAttributes != desiredAttributes.length) {
				tempDesiredAttributes = new String[numDesiredAttributes];
				System.arraycopy(desiredAttributes, 0, tempDesiredAttributes,
						0, numDesiredAttributes);
				reqPckt.DesiredDetails = tempDesiredAttributes;
			} else {
				reqPckt.DesiredDetails = desiredAttributes;
			}
		}
		// serverType and clientType must be set before the transaction, and a missing one fails
		// with InternalError before anything is sent; a null CRC is simply copied across.
		if (serverType == null) {
			throw new PNException("InternalError");
		} else {
			reqPckt.ServerType = serverType;
		}
		reqPckt.CRC = CRC;
		if (clientType == null) {
			throw new PNException("InternalError");
		} else {
			reqPckt.ClientType = clientType;
		}
		Domain d;
		// Credentials are required: null, or a type other than the two handled here, ends in
		// InternalError without contacting the server.
		if (credentials != null) {
			if (credentials instanceof ClearTextCredentials) {
				ClearTextCredentials ctc = (ClearTextCredentials) credentials;
				com.pelvaro.xml.NFuseProtocol.Credentials protocolCreds = new com.pelvaro.xml.NFuseProtocol.Credentials();
				Password password = new Password();
				d = new Domain();

				// Provide User
				protocolCreds.UserName = ctc.getUser();

				// Provide Domain
				d.type = NFuseDtd.Domain_type_NT;
				d.Domain = ctc.getDomain();

				// If there is no domain then userId should contain
				// user@DomaiName format else throw error; an empty user is anonymous
				if (((d.Domain == null) || (d.Domain.length() == 0))
						&& (protocolCreds.UserName.length() > 0)
						&& (protocolCreds.UserName.indexOf("@") == -1)) {
					throw new PNException("NoDomainSpecified");

				}

				protocolCreds.Domain = d;

				// Encode Password
				password.encoding = NFuseDtd.Password_encoding_ctx1;

				// The password's byte array is passed to xorEncode with the given byte constant
				// and then to AsciiEncode, and the result is tagged with the ctx1 encoding set
				// just above.
				password.Password = Utilities.AsciiEncode(Utilities.xorEncode(
						Utilities.stringToUnicodeByteArray(ctc.getPassword()),
						(byte) 0xa5));

				// Set password
				protocolCreds.Password = password;

				reqPckt.Credentials = protocolCreds;
			} else if (credentials instanceof GroupCredentials) {
				GroupCredentials gc = (GroupCredentials) credentials;
				int arrSize;

				Group groups = new Group();
				d = new Domain();

				// Set Domain details
				d.type = gc.getDomainType();
				d.Domain = gc.getDomain();
				groups.Domain = d;

				// Set GroupNames
				arrSize = gc.getGroupNamesListSize();
				String groupNames[] = new String[arrSize];
				groupNames[0] = gc.getFirstGroupName();
				if (groupNames[0] == null) {
					throw new PNException("NoGroupNameSpecified");
				}

				for (int i = 1; i < arrSize; i++) {
					groupNames[i] = gc.getNextGroupName();
				}
				groups.GroupName = groupNames;
				reqPckt.Group = groups;

			} else {
				throw new PNException("InternalError");
			}

			// The returned array ends at its first null entry; the base receiveResponsePacket
			// returns one message followed by null, so the loop below handles one reply per
			// request.
			XmlMessage responseArray[] = sendAndReceive(reqPckt);
			XmlMessage msg;
			AppDataSet appSet;
			AppData appData;
			App app;
			AppSettings appSett;
			index = 0;

			while (responseArray[index] != null) {
				msg = responseArray[index++];
				if (msg instanceof ResponseAppData) {
					response = (ResponseAppData) msg;
					// An error id inside the reply goes to ErrorResponsePacket.handleError, and
					// that reply's app data is not read.
					if (response.ErrorId != null) {
						ErrorResponsePacket.handleError(response.ErrorId, null,
								null);
					} else {
						if (response.AppDataSet != null) {
							for (int i = 0, length = response.AppDataSet.length; i < length; i++) {
								appSet = response.AppDataSet[i];
								if ((appSet != null)
										&& (appSet.AppData != null)) {
									for (int j = 0, n = appSet.AppData.length; j < n; j++) {
										appData = appSet.AppData[j];
										if (appData != null) {
											if (appDataList == null) {
												appDataList = new Vector();
											}

											// Only entries with no data type, or whose type equals
											// the app value ignoring case, become App objects;
											// entries of any other type are skipped.
											if ((appData.DataType == null)
													|| (appData.DataType.value == null)
													|| (appData.DataType.value
															.equalsIgnoreCase(NFuseDtd.DataType_value_app))) {
												app = new App();
												app.setName(appData.InName);
												// The display name falls back to the internal name
												// when the reply gives no friendly name.
												if (appData.FName == null) {
													app
															.setFriendlyName(appData.InName);
												} else {
													app
															.setFriendlyName(appData.FName);
												}
												app
														.setSequenceNumber(appData.SeqNo);

												Details det = appData.Details;
												if (det != null) {
													// working on appsettings
													// set the appropriate
													// parameter in app
													if (det.Settings != null) {
														Settings sett = det.Settings;
														// Window, colour, sound, video, encryption, desktop
														// and start-menu values are gathered into this
														// AppSettings and applied in one applySettings call;
														// the disabled and desktop flags and the minimum
														// sound, video and encryption levels go straight
														// onto the App instead.
														appSett = new AppSettings();
														appSett
																.setFolder(sett.Folder);
														appSett
																.setDescription(sett.Description);
														app
																.setDisabled(sett.appisdisabled);
														app
																.setAppIsDesktop(sett.appisdesktop);
														appSett
																.setWindowType(sett.WinType);
														appSett
																.setWindowPercentage(sett.WinScale);
														appSett
																.setWindowPixels(
																		sett.WinWidth,
																		sett.WinHeight);
														appSett
																.setColorDepth(sett.WinColor);
														SoundType st = sett.SoundType;
														if (st != null) {
															app
																	.setMinSoundType(st.minimum);
															appSett
																	.setSoundType(st.SoundType);
														}
														VideoType vt = sett.VideoType;
														if (vt != null) {
															app
																	.setMinVideoType(vt.minimum);
															appSett
																	.setVideoType(vt.VideoType);
														}
														Encryption encryption = sett.Encryption;
														if (encryption != null) {
															app
																	.setMinEncryptionType(encryption.minimum);
															appSett
																	.setEncryptionLevel(encryption.Encryption);
														}
														// set value for desktop
														// and startmenu
														AppOnDesktop appOndesktop = sett.AppOnDesktop;
														if (appOndesktop != null) {
															appSett
																	.setDesktop(appOndesktop.value);
														}
														AppInStartmenu appInStartmenu = sett.AppInStartmenu;
														if (appInStartmenu != null) {
															appSett
																	.setStartmenu(appInStartmenu.value);
														}
														app
																.applySettings(appSett);
													}
													if (det.Icon != null) {
														// A separate AppSettings carries only the icon file
														// and is applied after any settings above.
														appSett = new AppSettings();
														// decode the icon and
														// store it in the gif cache
														byte[] iconData = Utilities
																.AsciiUnencode(det.Icon);
														// The icon must be entered in the gif cache, keyed
														// by app name and sequence number, before
														// getGifFileName is asked for that name's file.
														GlobalConf
																.getGifCache()
																.enterGif(
																		app
																				.getName(),
																		app
																				.getSequenceNum(),
																		iconData);
														appSett
																.setIconFile(GlobalConf
																		.getGifCache()
																		.getGifFileName(
																				app
																						.getName()));
														app.applySettings(appSett);
													}
												}
												// Apps are appended even when they carry no Details.
												appDataList.addElement(app);
											}
										}
									}
								}
							}
						}
					}
				} else if (msg instanceof ResponseError) {
					ResponseError error = (ResponseError) msg;
					ErrorResponsePacket.handleError(error.ErrorId, null, null);
				} else {
					// A reply that is neither app data nor an error fails the transaction with
					// BadCharlotteSyntax.
					throw new PNException("BadCharlotteSyntax");
				}
			}
		} else {
			throw new PNException("InternalError");
		}
	}

	/**
	 * Appends one name, allocating 32 slots on first use and growing to twice the count plus one
	 * when full, so capacity goes 32, 65, 131.
	 */
	public void addAppName(String name) {
		if (appNames == null) {
			appNames = new String[32];
		}

		if (appNames.length == numAppNames) {
			String temp[] = new String[numAppNames * 2 + 1];
			System.arraycopy(appNames, 0, temp, 0, numAppNames);
			appNames = temp;
		}
		appNames[numAppNames] = name;
		numAppNames++;
	}

	/**
	 * Works like addAppName except that the array doubles when full, giving 32, 64, 128.
	 */
	public void addDesiredAttribute(String attr) {
		if (desiredAttributes == null) {
			desiredAttributes = new String[32];
		}

		if (desiredAttributes.length == numDesiredAttributes) {
			String temp[] = new String[numDesiredAttributes * 2];
			System.arraycopy(desiredAttributes, 0, temp, 0,
					numDesiredAttributes);
			desiredAttributes = temp;
		}
		desiredAttributes[numDesiredAttributes] = attr;
		numDesiredAttributes++;
	}

	public Vector getAppData() throws PNException {
		return appDataList;
	}

	/**
	 * A null or empty Vector leaves the current names untouched; otherwise its contents replace
	 * them.
	 */
	public void setAppNames(Vector v) {
		if (v != null && v.size() > 0) {
			String[] names = new String[v.size()];
			v.copyInto(names);
			setAppNames(names);
		}
	}

	/**
	 * Replaces the buffer outright and sets the count to the full array length, so the next
	 * addAppName call grows the array before appending.
	 */
	public void setAppNames(String names[]) {
		appNames = names;
		numAppNames = appNames.length;
	}

	public void setCRC(String str) {
		CRC = str;
	}

	public void setClientType(String str) {
		clientType = str;
	}

	public void setCredentials(Credentials creds) {
		credentials = creds;
	}

	public void setDesiredAttributes(String attributes[]) {
		desiredAttributes = attributes;
		// A null array clears the attributes, and TransactImpl then sends none.
		numDesiredAttributes = attributes == null ? 0 : attributes.length;
	}

	public void setServerType(String serverT) {
		serverType = serverT;
	}

}
