package kd.bos.entity.ca;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A signing certificate the client read from a user's key: serial number, public key, validity,
 * issuer and certificate name.
 */
public class CertInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serialNumber;

	private String publicKey;

	private Date begin;

	private Date end;

	private LocaleString issuer;

	private String certName;

	private String certIssuer;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public Date getBegin() {
		return begin;
	}

	public void setBegin(Date begin) {
		this.begin = begin;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public LocaleString getIssuer() {
		return issuer;
	}

	public void setIssuer(LocaleString issuer) {
		this.issuer = issuer;
	}

	public String getCertName() {
		return certName;
	}

	public void setCertName(String certName) {
		this.certName = certName;
	}

	/**
	 * The issuer as the certificate states it (a distinguished name).
	 */
	public String getCertIssuer() {
		return certIssuer;
	}

	public void setCertIssuer(String certIssuer) {
		this.certIssuer = certIssuer;
	}
}
