/*
 * Builds a DER-encoded OCSP request for certificates from one issuer, then checks a responder's
 * reply against that same request. Callers set the issuer certificate and hash algorithm, add each
 * certificate with addRequest, call encode, and pass the reply bytes to parseResponse. Both
 * directions share the request list and the issuer certificate: each derives one CertId per entry
 * with buildCertId, and the reply must list one single response per request, in the same order.
 * parseResponse clears the old response fields, and processResponseData checks the nonce, finds
 * the signing certificate and verifies the signature before the CertIds are compared.
 */
package DrariLio;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
* Builds OCSP requests and checks OCSP responses against them.
*/
public class OcspRequest
{
  /**
   * Digest name used for the CertId hashes in encode; parseResponse instead uses whichever
   * algorithm each single response names.
   */
  private String hashAlgorithm = "sha1";

  /**
   * When non-empty, it must have the form type:name, where type selects the GeneralName choice in
   * encodeRequestorName.
   */
  private String requestorName = "";

  private X509Cert signerCert = null;

  //Response Data
  private String responderName = "";
  private String producedAt = "";
  /**
   * Replaced wholesale by processResponseData with the decoded reply's list, so it holds one entry
   * per answered certificate.
   */
  private Vector<SingleResponse> singleResponses = new Vector<>();
  private Vector<OcspExtension> responseExtensions = new Vector<>();

  /**
   * Sets the hash algorithm.
   * @param hashAlgorithm Hash algorithm to be used in the request.
   */
  public void setHashAlgorithm(String hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
  }

  /**
   * Returns the list of response data of the single requests.
   * @return The list of response data. It stays empty until a response
   * has been parsed.
   */
  public Vector<SingleResponse> getSingleResponses() {
    // Returns the held Vector itself, so a caller's changes are visible here until the next
    // parseResponse replaces it.
    return this.singleResponses;
  }

  /**
   * Must hold the encoded issuer certificate before encode or parseResponse, because buildCertId
   * parses it for every request.
   */
  private byte[] issuerCertificate = Defaults.defaultBytes;

  /**
   * Holds the raw certificate byte arrays in insertion order. parseResponse pairs entry i with the
   * i-th single response, so the order matters.
   */
  private Vector requestList = new Vector();
  private Vector certificateList = new Vector();
  private Vector<OcspExtension> requestExtensions = new Vector<>();

  /**
   * Clears only response-side fields. The request list, issuer and extensions stay, so the same
   * object can parse the reply to what it encoded.
   */
  private void reset() {
    this.responderName = "";
    this.producedAt = "";
    this.singleResponses = new Vector<>();
    this.responseExtensions = new Vector<>();
  }

  /**
   * Sets the issuer certificate used to build the certificate IDs and,
   * if the response carries no matching certificate, to verify its signature.
   * @param value The encoded issuer certificate.
   */
  public void setIssuerCertificate(byte[] value) {
    this.issuerCertificate = StringUtils.copyBytes(value);
  }

  /**
   * Adds a request with the specified certificate.
   * @param reqCertificate
   *  Certificate to be checked by a OCSP responder.
   */
  public void addRequest(byte[] reqCertificate)
  {
    // The certificate is only parsed later, so a malformed one surfaces as an error from encode or
    // parseResponse.
    requestList.add(reqCertificate);
  }

  /**
   * Encodes a new OCSP request.
   * @return The OCSP request.
   */
  public byte[] encode()
  {
    // The TBSRequest is built first because its encoded bytes are both embedded in the outer
    // OCSPRequest and, when signing, the exact data that is signed.
    TlvWriter requestData = new TlvWriter();
    requestData.beginSequence();
    if (!StringUtils.isEmpty(requestorName))
    {
      requestData.beginTagged(0xa1);//RequestorName
      encodeRequestorName(requestData, requestorName);
      requestData.endTagged();
    }
    //requestList
    requestData.beginSequence();
    for (int i = 0; i < requestList.size(); ++i)
    {
      requestData.beginSequence();

      // CertID
      CertId reqCertId = buildCertId(hashAlgorithm, this.issuerCertificate, (byte[])requestList.get(i));

      TlvWriter certIdTlv = new TlvWriter();
      reqCertId.encode(certIdTlv);

      // The CertID is encoded separately and copied in as raw bytes inside this Request sequence.
      requestData.writeRaw(certIdTlv.toByteArray());

      requestData.endSequence();
    }
    requestData.endSequence();//requestList end

    //RequestExtensions
    if (this.requestExtensions.size() > 0)
    {
      requestData.beginTagged(0xa2);//optional
      encodeExtensions(requestData, requestExtensions);
      requestData.endTagged();
    }

    requestData.endSequence(); //TBSRequest end

    TlvWriter ocspReqData = new TlvWriter();
    ocspReqData.beginSequence(); //OCSPRequest

    //Data
    byte[] requestDataDer = requestData.toByteArray();
    ocspReqData.writeRaw(requestDataDer);

    //OCSPSignature signature, only when a signer certificate is set
    if (signerCert != null) {
      ocspReqData.beginTagged(0xa0);
      encodeSignature(ocspReqData, requestDataDer, signerCert);
      ocspReqData.endTagged();
    }

    ocspReqData.endSequence(); //OCSPRequest end
    return ocspReqData.toByteArray();
  }

  private static void encodeRequestorName(TlvWriter writer, String requestorName)
  {
    if (StringUtils.isEmpty(requestorName))
      return;

    // The text before the first colon picks the GeneralName choice, and the rest, including any
    // further colons, is the value; for "uri:a:b" the type is "uri" and the name is "a:b".
    int iSep = requestorName.indexOf(':');
    if (iSep < 0) {
      throw new FtpException(202, "Bad format in RequestorName");
    }
    String type = requestorName.substring(0, iSep).toLowerCase();
    String name = requestorName.substring(iSep + 1);
    int gnTag = 0;
    GeneralName gn = new GeneralName();
    gn.value = name;

    // Matching is by prefix on the lowercased type, so "EMAIL" and "emailAddress" both select
    // choice 1.
    if (type.startsWith("email")) {
      gnTag = 1; // rfc822Name
    } else if (type.startsWith("uri")) {
      gnTag = 6; // uniformResourceIdentifier
    } else if (type.startsWith("dns")) {
      gnTag = 2; // dNSName
    } else if (type.startsWith("rid")) {
      gnTag = 8; // registeredID
    } else if (type.startsWith("ip")) {
      gnTag = 7; // iPAddress
    } else if (type.startsWith("dirname")) {
      gnTag = 4; // directoryName
      throw new FtpException(202, type + " not supported.");
    } else if (type.startsWith("othername")) {
      throw new FtpException(202, type + " not supported.");
    } else {
      throw new FtpException(202, type + " not supported.");
    }
    // 0x80 marks a context-specific primitive tag, so an email name is written with tag 0x81 and
    // an IP address with 0x87.
    gn.setTag(0x80 | gnTag);
    writer.writeRaw(gn.getEncoded());
  }

  private static void encodeSignature(TlvWriter writer, byte[] requestData, X509Cert certificate)
  {
    try
    {
      //Calculate signature of the requestData
      AlgorithmIdentifier signAid = new AlgorithmIdentifier();
      signAid.algorithm.oid = "1.2.840.113549.1.1.5";
      byte[] requestSignature = Signer.sign(certificate, requestData, "SHA1", false, true, 1);

      // Writes the Signature sequence: the algorithm identifier, then the signature value, then
      // the signer certificate inside an explicit [0] sequence.
      writer.beginSequence();
      writer.writeRaw(signAid.getEncoded());
      writer.writeBytes(requestSignature, 3);
      writer.beginTagged(0xa0);//[0]
      writer.beginSequence();
      writer.writeRaw(certificate.getEncoded());//Encode signer certificate
      writer.endSequence();
      writer.endTagged();
      writer.endSequence();
    }
    catch (FtpException ex){
      // An FtpException passes through unchanged so its code survives; any other failure is
      // wrapped in a new FtpException.
      throw ex;
    }
    catch (Exception e){
      throw new FtpException(e);
    }
  }

  private static void encodeExtensions(TlvWriter writer, Vector<OcspExtension> extensions)
  {
    if (extensions.size() == 0)
      return;

    ExtensionList ocspExtensions = new ExtensionList();
    for (int i = 0; i < extensions.size(); ++i)
    {
      OcspExtension de = extensions.get(i);

      String oid = de.oid;
      ExtensionEntry ocspValue = new ExtensionEntry();
      ocspValue.extnId.oid = oid;
      ocspValue.extnValue.bytes = de.value;
      // Every request extension is written as non-critical.
      ocspValue.critical.flag = false;
      ocspExtensions.add(ocspValue);
    }

    writer.writeRaw(ocspExtensions.getEncoded());
  }

  private static CertId buildCertId(String hashAlgorithm, byte[] issuerCertificate,
    byte[] certificate)
  {
    // Both certificates are parsed here, so an unparseable issuer or subject certificate fails the
    // whole encode or parse.
    CertificateBlock issuerCert = new CertificateBlock(issuerCertificate);
    CertificateBlock cert = new CertificateBlock(certificate);

    TbsCertificate issuerSubject = issuerCert.tbs;
    TbsCertificate certSubject = cert.tbs;

    // IssuerNameHash is the hash of the issuer's distinguished name
    byte[] nameDer;
    byte[] hashIssuerKey;
    try {
      nameDer = Digests.hash(hashAlgorithm, issuerSubject.subject.encoded);
      // The key hash covers the bytes DerReader reads out of the encoded public key, not the whole
      // encoded key structure.
      byte[] issuerKey =
        new DerReader(issuerSubject.publicKeyInfo.key.getEncoded()).readBytes();
      hashIssuerKey = Digests.hash(hashAlgorithm, issuerKey);
    }
    catch (FtpException ex){
      throw ex;
    }
    catch (Exception e){
      throw new FtpException(e);
    }

    CertId certRequest = new CertId();

    certRequest.hashAlgorithm.algorithm.oid = HashAlgorithms.toOid(hashAlgorithm);
    certRequest.issuerKeyHash = hashIssuerKey;
    certRequest.issuerNameHash = nameDer;
    // Only the serial comes from the checked certificate; every other field depends on the issuer
    // and the algorithm.
    certRequest.serialNumber = certSubject.serial.bytes;
    return certRequest;
  }

  public void parseResponse(byte[] response)
  {
    // Response fields are cleared first so nothing from an earlier reply survives into this one.
    reset();
    OcspResponse ocspResponse = new OcspResponse();
    ocspResponse.decode(new DerReader(response));

    // A non-zero status is rejected before the body is examined, with the message from
    // getStatusText.
    if (ocspResponse.status != 0) {
      throw new FtpException(280, ocspResponse.getStatusText());
    }
    if (ocspResponse.responseBytes == null) {
      throw new FtpException(280, "ResponseTypes field is missed");
    }
    if (!ocspResponse.responseBytes.responseType.equals("1.3.6.1.5.5.7.48.1.1")) {
      throw new FtpException(280, "Unknown ResponseType: " + ocspResponse.responseBytes.responseType);
    }
    processResponseData(ocspResponse.responseBytes.response);

    // Responses are matched to requests by position, so the counts must be equal; one missing or
    // extra entry fails the whole reply.
    if (singleResponses.size() != requestList.size()) {
      throw new FtpException(280, "Invalid response");
    }
    for (int i = 0; i < singleResponses.size(); ++i) {
      final SingleResponse resp = singleResponses.get(i);
      // The expected CertId is rebuilt with the hash algorithm the responder chose, so a sha1
      // request answered with a sha256 CertId is compared against sha256 hashes of the same issuer
      // name and key.
      CertId reqCertId = buildCertId(
        HashAlgorithms.fromOid(resp.certId.hashAlgorithm.algorithm.oid), this.issuerCertificate, (byte[])requestList.get(i));

      if (!matchCertId(resp.certId, reqCertId)) {
        throw new FtpException(280, "Invalid response");
      }
    }
  }

  private void processResponseData(BasicOcspResponse basicResponse) {

    // The responder is named either by a distinguished name or by a key hash. The hash is kept as
    // hex so both forms fit one string.
    if (basicResponse.responseData.responderName != null)
      responderName = basicResponse.responseData.responderName.toString();
    else
      responderName = StringUtils.toHex(basicResponse.responseData.responderKeyHash);
    producedAt = basicResponse.responseData.producedAt;
    singleResponses = basicResponse.responseData.responses;
    responseExtensions = basicResponse.responseData.extensions;

    //Check Nonce into response if it was provided into the request
    OcspExtension reqNonce = findExtension(requestExtensions, "1.3.6.1.5.5.7.48.1.2");//"1.3.6.1.5.5.7.48.1.2" = id-pkix-ocsp-nonce
    // The nonce check runs only when the request carried a nonce extension; the reply must then
    // carry a byte-equal nonce.
    if (reqNonce != null) {
      OcspExtension respNonce = findExtension(responseExtensions, "1.3.6.1.5.5.7.48.1.2");
      if (respNonce == null ||
        !StringUtils.bytesEqual(reqNonce.value, respNonce.value)) {
        throw new FtpException(280, "Invalid response Nonce");
      }
    }

    byte[] ocspCertificate = null;
    //Find certificate into list provided
    for (int i = 0; basicResponse.certs != null && i < basicResponse.certs.size(); ++i) {
      try {
        final CertificateBlock cert = basicResponse.certs.get(i);
        //Detect how the responder is identified
        boolean matchCert = false;
        // A 40-character identifier is treated as a hex key hash and compared with the hex SHA-1
        // of each certificate's key; any other length is compared as a name.
        if (responderName.length() == 40) {//KeyHash
          String certHash = StringUtils.toHex(Digests.hash("SHA1", cert.tbs.publicKeyInfo.key));
          matchCert = certHash.equals(responderName);
        } else {
          matchCert = CertUtils.namesEqual(basicResponse.certs.get(i).tbs.subject.toString(), responderName);
        }

        // The first matching certificate is re-encoded and used; later candidates are not
        // examined.
        if (matchCert) {
          TlvWriter certificateTlv = new TlvWriter();
          cert.encode(certificateTlv);
          ocspCertificate = certificateTlv.toByteArray();
          break;
        }
      } catch (Exception ex) {
        // certificates that cannot be read are skipped
      }
    }
    // A certificate taken from the reply must first pass verifySigningCert against the issuer.
    // Without a match, the issuer certificate itself is treated as the signer.
    if (ocspCertificate != null) {
      verifySigningCert(ocspCertificate, this.issuerCertificate);
    } else {
      ocspCertificate = this.issuerCertificate;
    }

    if (ocspCertificate == null) {
      throw new FtpException(280, "No certificate founded to verify the signature of the response");
    }
    //The certificate which was used
    //to sign the response
    X509Cert respCert = new X509Cert(ocspCertificate);

    //Verify the signature value
    try
    {
      // Checks the signature over the response's signed bytes with the chosen certificate. A false
      // result and any failure other than an FtpException both end in an error with code 280.
      boolean res = CertUtils.verifySignature(respCert, basicResponse.signature,
        basicResponse.signedBytes, basicResponse.signatureAlgorithm);
      if (!res) {
        throw new FtpException(280, "Invalid signature");
      }
    }
    catch (FtpException ex){
      throw ex;
    }
    catch (Exception e){
      throw new FtpException(280, "Invalid signature value");
    }
  }

  private static void verifySigningCert(byte[] ocspResponderCert, byte[] issuerCert) {

    //check whether the ocspResponderCert is an OCSP authorized responder or not
    try {
      X509Cert rc = new X509Cert(ocspResponderCert);
      X509Cert ic = new X509Cert(issuerCert);
      X509Certificate responder = parseCertificate(ocspResponderCert);
      X509Certificate issuer = parseCertificate(issuerCert);

      // A responder with the same subject and public key as the issuer is the issuer itself and
      // needs no further checks.
      if (CertUtils.namesEqual(rc.getSubject(),
        ic.getSubject()) &&
        StringUtils.bytesEqual(responder.getPublicKey().getEncoded(),
          issuer.getPublicKey().getEncoded())) {
        //The response is signed by the issuer itself
        return;
      }

      //id-kp-OCSPSigning
      if (!rc.getExtendedKeyUsage().contains("1.3.6.1.5.5.7.3.9")) {
        // Otherwise the certificate must carry the OCSP-signing extended key usage, name the
        // issuer as its issuer, and be signed by the issuer's key.
        throw new FtpException(280, "Untrusted certificate is used to sign" +
          " the response");
      }
      //Check whether it has the same issuer
      if (!CertUtils.namesEqual(rc.getIssuer(),
        ic.getSubject())) {

        throw new FtpException(280, "Untrusted certificate is used to sign" +
          " the response");
      }
      //The responder certificate must be signed by the issuer
      responder.verify(issuer.getPublicKey());
      return;
    } catch (Exception ex) {
      // Every failure in the try block, including the FtpExceptions thrown above, reaches the
      // caller as this single message.
      throw new FtpException(280, "Failed to verify the signing certificate");
    }
  }

  private static X509Certificate parseCertificate(byte[] encoded) throws CertificateException {
    // Parses with the platform X.509 factory so that Java's own getPublicKey and verify run on the
    // same bytes.
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
  }

  /**
   * Returns the first extension whose OID string is exactly equal, or null when none matches or
   * the list is empty.
   */
  private OcspExtension findExtension(Vector<OcspExtension> extensions, String oid) {
    for (int i = 0; i < extensions.size(); ++i) {
      if (extensions.get(i).oid.equals(oid)) {
        return extensions.get(i);
      }
    }
    return null;
  }

  private static boolean matchCertId(CertId left, CertId right) {
    // All four CertId fields must agree; the algorithm is compared by OID string and the rest byte
    // by byte.
    return left.hashAlgorithm.algorithm.oid.equals(right.hashAlgorithm.algorithm.oid) &&
      StringUtils.bytesEqual(left.issuerNameHash, right.issuerNameHash) &&
      StringUtils.bytesEqual(left.issuerKeyHash, right.issuerKeyHash) &&
      StringUtils.bytesEqual(left.serialNumber, right.serialNumber);
  }
}
