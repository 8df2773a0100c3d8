package com.pelvaro.sdk.security.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * This is the class used to define the SSL protocol to use when connecting with a peer.
 */
public abstract class ConnectionModel {

	/** A list of certificates that should be trusted for verification of a peer. */
	protected String[] caCerts = new String[0];
	/** A list of all trusted certificates */
	protected Hashtable caCertificates = new Hashtable();
	/** A list of cipher suites that should be used when talking to peers, in order of preference. */
	protected String[] suites;

	/**
	 * Construct a connection model.
	 */
	protected ConnectionModel() {
	}

	/**
	 * Add a certificate that will verify the certificate of a peer that is attempting
	 * to connect.
	 * @param file File containing certificate for verification of a peer or a directory filled
	 * with certificates.
	 * @throws SslException errors that can occur
	 */
	public void addCACertificate(File file) throws SslException {
		if (file.exists()) {
			if (file.isDirectory()) {
				String[] files = file.list();
				int count = 0;
				if (files == null) {
					throw new SslException(SslException.LOCAL_CERTIFICATE_ERROR);
				}
				for (int i=0; i < files.length; i++) { // For each file
					File f = new File(new StringBuffer(file.getAbsolutePath()).append(File.separator).append(files[i]).toString());
					try { // Try to read its certificate
						FileInputStream is = new FileInputStream(f);
						X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
						Principal pr = cert.getSubjectDN();
						this.caCertificates.put(pr.getName(), cert);
						++count;
						is.close();
					}
					catch (CertificateException ce) {/* Ignore */}
					catch (FileNotFoundException fe) {/* Ignore */}
					catch (IOException ioe) {/* Ignore */}
				}
				if (count == 0) {
					throw new SslException(SslException.KEYSTORE_ERROR);
				}
			}
			else { // Single file
				FileInputStream is = null;
				try { // Try to read its certificate
					is = new FileInputStream(file);
					X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
					Principal pr = cert.getSubjectDN();
					caCertificates.put(pr.getName(), cert);
					is.close();
				}
				catch (CertificateException e) {
					throw new SslException(SslException.CERTIFICATE_ENCODING_ERROR);
				}
				catch (FileNotFoundException fe) {
					throw new SslException(SslException.LOCAL_CERTIFICATE_ERROR);
				}
				catch (IOException ioe) {
					throw new SslException(SslException.LOCAL_CERTIFICATE_ERROR);
				}
			}
		}
		else {
			throw new SslException(SslException.LOCAL_CERTIFICATE_ERROR);
		}
		determineCACertStrings();
	}

	/**
	 * Add a certificate that will verify the certificate of a peer that is attempting to connect.
	 * @param cert byte array of certificate for verification of a peer.
	 * @throws SslException errors that can occur
	 */
	public void addCACertificate(byte[] cert) throws SslException {
		try {
			X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(cert));
			Principal pr = certificate.getSubjectDN();
			caCertificates.put(pr.getName(), certificate);
			determineCACertStrings();
		} catch (CertificateException e) {
			throw new SslException(SslException.CERTIFICATE_ENCODING_ERROR);
		}
	}

	/**
	 * Determine the CA certificate strings based upon the current certificates defined.
	 */
	private void determineCACertStrings() {
		int numCertificates = caCertificates.size();
		Enumeration names = caCertificates.keys();
		caCerts = new String[numCertificates];
		for (int j=0; j < caCerts.length; j++) {
			caCerts[j] = (String)names.nextElement();
		}
	}

	/**
	 * Compare two connection models and tell if they are equivalent.
	 * @param model ConnectionModel reference with which to compare.
	 * @return  true if equivalent, false if not
	 */
	public boolean equals(ConnectionModel model) {
		String[] suites2 = model.getCipherSuites();
		if (suites.length == suites2.length) {
			String[] caCerts2 = model.getCACertificates();
			if (caCerts.length == caCerts2.length) {
				for (int j=0; j < suites2.length; j++) {
					if (!suites[j].equals(suites2[j])) {
						return false;
					}
				}
				for (int j=0; j < caCerts2.length; j++) {
					if (!caCerts[j].equals(caCerts2[j])) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the names of the certificates that are used to verify peers.
	 * @return  array of strings
	 */
	public String[] getCACertificates() {
		return caCerts;
	}

	/**
	 * Get the names of the cipher suites that are used when talking to peers, in order of preference.
	 * @return  array of strings
	 */
	public String[] getCipherSuites() {
		return suites;
	}

	/**
	 * Return an enumeration that can be used to iterate over the raw certificate data.
	 * @return  Enumeration
	 */
	public Enumeration getRawCACertificates() {
		Hashtable ht = new Hashtable();
		for (int i=0; i < this.caCerts.length; i++) {
			Object cert = this.caCertificates.get(caCerts[i]);
			if (cert != null) {
				ht.put(caCerts[i], cert);
			}
		}
		return ht.elements();
	}

	/**
	 * Get the cipher suites that are used when talking to peers, in order of preference.
	 * @return  array of cipher suite strings
	 */
	public String[] getRawCipherSuites() {
		return suites;
	}

	/**
	 * Set the names of the certificates that are used to verify peers.
	 * @param certs array of string certificate names
	 */
	public void setCACertificates(String[] certs) {
		caCerts = certs;
	}

	/**
	 * Set the names of the cipher suites that are used when talking to peers.
	 * @param cipherSuites array of strings
	 */
	public void setCipherSuites(String[] cipherSuites) {
		suites = cipherSuites;
	}
}
