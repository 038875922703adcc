/*
 * Sends one request per socket connection to the host and port taken from a URL, and returns the
 * server's reply as characters, either in memory or in a temporary file. sendRecv and
 * sendRecvByFile both call sendRecv_, which builds the header and body from request properties and
 * opens the connection. It then writes the header, the body and a trailing zero byte, reads a
 * status line and a server version line, and drains the body until end of stream, releasing the
 * connection on every path. When encryption is on, the header and body are marshalled and the
 * reply is unmarshalled through the encryptor created in the constructor. The first reply also
 * records the server version in JFConfigManager, which later requests check.
 */
package com.platform.LSFJobFlow.api;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * HTTPcommBroker implements the communication facility through an HTTP request/reply
 * exchange over a socket that is opened for each request.
 */

class HTTPcommBroker implements CommBrokerINF
{
    /**
     * Size of each character block read from the reply; the read block and the reply buffer are
     * one char larger than this.
     */
    private	static final int	LEN_PER_READ = 1024;
    private java.net.Socket		sock;
    private java.io.BufferedOutputStream	out;
    private java.io.BufferedReader	 	in;
    private java.lang.String			URLstr;
    private java.lang.String			host;
    private int					port;
    private int					timeout;
    private JFEncryptionINF		m_encryption;
    private boolean 					m_bEncrypt;
	/**
	 * Set when a request's content contains the JF_Shutdown element, and never cleared afterwards,
	 * so every later header built by this broker carries the JF_Shutdown line.
	 */
	private boolean 					m_isJFShutdown;

    /**
     * Key handed to JFEncryptor.getEncryptor once, when each broker is constructed.
     */
    private static final byte[] key={ 
        		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
            };

    /**
     * Construct a HTTPcommBroker to url using the given timeout value.
     * @param url A URL string.
     * @param timeout The timeout value. A value less than or equal to zero disables timeout.
     */
    public HTTPcommBroker(java.lang.String url, int timeout) throws java.net.MalformedURLException
    {
	sock = null;
	out = null;
	in = null;
	URLstr = null;
	host = null;
	port = 0;
	this.timeout = 0;
	m_encryption = null;
	m_bEncrypt = false;
	m_isJFShutdown = false;
	URLstr = url;
	// java.net.URL throws MalformedURLException here for a bad url; getPort returns -1 when the
	// URL names no port, and that value is what openConnection passes to Socket.
	java.net.URL urlObj = new java.net.URL(URLstr);
	host = urlObj.getHost();
	port = urlObj.getPort();
	this.timeout = timeout;
	
	// If the encryptor cannot be created, m_encryption stays null, and createUTF8Content and
	// createHTTPReqHeader then send plain text even with encryption turned on.
	try {
    		m_encryption = JFEncryptor.getEncryptor(key);
	} catch (Exception e) {
	}

    }

	/**
	 * Matches only when the stored URL string equals url exactly and intTime is 1; the timeout
	 * held by this broker is not compared.
	 */
	public boolean equal(String url, int intTime) {
		if(url == null)
			return false;
    	if(URLstr.equals(url) && intTime == 1)
			return true;
		else
			return false;
	}    
    /**
     * Set the timeout value.
     * @param timeout the new timeout value. A value less than or equal to zero disables timeout.
     */
    public void  setTimeout(int timeout)
    {
    	this.timeout = timeout;
    }

    /**
     * Turn encryption on/off.
     * @param encrypt True to turn encryption on and false to turn it off
     */
    public void  setEncrypt(boolean encrypt)
    {
    	m_bEncrypt = encrypt;
    }

    /**
     * Open the connection and get ready for transmission.
     */
	public void  openConnection()
	throws java.io.IOException
	{
		try {
			sock = new Socket(host, port);
			// Timeout is in milliseconds; a read that waits longer throws SocketTimeoutException
			// out of sendRecv_.
			if (timeout > 0) sock.setSoTimeout(timeout);
			out = new java.io.BufferedOutputStream(sock.getOutputStream());
			in = new java.io.BufferedReader(new java.io.InputStreamReader(sock.getInputStream(), "UTF-8"));
		} catch (UnknownHostException ue) {
			// An unknown host is rethrown with a localized message naming the host; every other
			// IOException from connecting becomes a ConnectException that carries host:port.
			throw new UnknownHostException(JFResource.getString("UNKNOWN_HOST")+": "+host);
		} catch (java.io.IOException ioe) {
			String detailInfo = host + ":" + port;
			throw new java.net.ConnectException(JFResource.getString("CONN_REFUSED", new Object[]{detailInfo}));
		}

    }

    /**
     * Release (close) the connection.
     */
    public void  releaseConnection()
    {
    	// Closes the writer, reader and socket in that order and nulls each one, so a second call
    	// does nothing; an exception skips the remaining closes and is only printed.
    	try {
	    if (out != null) {
		out.close();
		out = null;
	    }
	    if (in != null) {
		in.close();
		in = null;
	    }
	    if (sock != null) {
		sock.close();
		sock = null;
	    }
    	} catch (Exception e) {
		JFDebug.printStackTrace(e);
    	}
    }

    /**
     * Transmit the request parameters specified in arguments to the server, receive the reply
     * from server, and return the reply to the caller.
     * @param arguments A Properties object specifying the request parameters. Caller is responsible
     *		for sending the correct parameter as specified by the interface.
     * @return The reply from server.
     */
	public JFCharReader  sendRecv(java.util.Properties arguments)
	throws java.io.IOException
	{
		JFCharReader jcr;
		try {
	    	jcr = new JFCharReader(sendRecv_(arguments));
		} catch (JFIncompatibleIOException jfe) {
			throw jfe;
		} catch (java.io.IOException ie) {
	    	// UnknownHostException and SocketException, which includes the ConnectException from
	    	// openConnection, pass through unchanged, as does any message already starting with
	    	// the COMM_ERR text; any other IOException is replaced by a bare COMM_ERR IOException
	    	// and its detail is dropped.
	    	if (ie instanceof UnknownHostException || ie instanceof java.net.SocketException)
				throw ie;
	    	String errMsg = ie.getMessage();
	    	if (errMsg.startsWith( JFResource.getString("COMM_ERR") ) )
				throw ie;
	    	else
				throw new java.io.IOException( JFResource.getString("COMM_ERR") );
		}
    	return jcr;
    }

    /**
     * Transmit the request parameters specified in arguments to the server
     * and write the reply into a temporary file.
     * @param arguments A Properties object specifying the request parameters. Caller is responsible
     *		for sending the correct parameter as specified by the interface.
     * @return The temporary file that contains the reply from server, or null if it could not be written.
     */
	public File  sendRecvByFile(java.util.Properties arguments)
        throws	java.io.IOException
    {
    	File tmpFile=null;

		try {
	    	char[] reply = sendRecv_(arguments);
	    	// createTempFile makes an empty file with the pm_inst_ prefix in the default temporary
	    	// directory, which FileWriter then overwrites using the platform default charset.
	    	String fileName = java.nio.file.Files.createTempFile("pm_inst_", ".tmp").toString();
	    	boolean ioError=false;
			FileWriter  fw = null;
			try {
	    		fw = new FileWriter(fileName);
	    		fw.write(reply, 0, reply.length);
			} catch (IOException ioe) {
				ioError = true;
			} finally {
		    	if (fw != null) {
					try {
			    		fw.close();
					} catch (IOException ioe) {}
		    	}
	    	}
	    	// A write failure deletes the partial file and returns null instead of throwing.
	    	if (ioError) {
				new File(fileName).delete();
	    	} else {
				tmpFile = new File(fileName);
			}
		} catch (JFIncompatibleIOException jfe) {
			throw jfe;
		} catch (IOException ie) {
		    if (ie instanceof UnknownHostException || ie instanceof java.net.SocketException)
				throw ie;
		    String errMsg = ie.getMessage();
		    if (errMsg.startsWith( JFResource.getString("COMM_ERR") ) )
				throw ie;
		    else
				throw new java.io.IOException( JFResource.getString("COMM_ERR") );
		}
    	return tmpFile;
    }

	/**
	 * Builds and sends one request and returns the reply, decrypted if needed and with Unicode
	 * escapes reversed; uri and content-owner are required, and content must be present because
	 * its text is searched directly.
	 */
	private char[] sendRecv_(java.util.Properties arguments)
	throws java.io.IOException
	{
    	String	method = null;
    	String	uri = null;
    	String	content_owner = null;
    	String	clientVersion = null;
    	String	user = null;
    	String	uid = null;
    	String	gid = null;
    	String	credentials = null;
    	String	bExternalLogin = "FALSE";
    	String	domain = null;
    	byte[]	bContent = null;

		// A null argument set, a null uri or a null content-owner each fails with a
		// COMM_ERR-prefixed NullPointerException before any connection is opened.
		if (arguments == null)
			throw new java.lang.NullPointerException( JFResource.getString("COMM_ERR")+": "+JFResource.getString("COMM_HTTP_NULL") );
		method = arguments.getProperty("method");
		uri = arguments.getProperty("uri");
		if (uri == null)
			throw new java.lang.NullPointerException( JFResource.getString("COMM_ERR")+": "+JFResource.getString("COMM_HTTP_URI_NULL") );
		content_owner = arguments.getProperty("content-owner");
		if (content_owner == null)
			throw new java.lang.NullPointerException( JFResource.getString("COMM_ERR")+": "+JFResource.getString("COMM_HTTP_OWN_NULL") );
		clientVersion  =  arguments.getProperty("JS-ClientIntVersion");
		user  =  arguments.getProperty("JS-User");
		uid  =  arguments.getProperty("JS-UID");
		gid  =  arguments.getProperty("JS-GID");
		credentials  =  arguments.getProperty("JS-Credentials");
		// The external-login value comes from global configuration, not from the arguments, and is
		// always sent as TRUE or FALSE.
		if ( JFConfigManager.isExternalLogin() ) {
			bExternalLogin  =  "TRUE";
		} 
		domain  =  arguments.getProperty("JS-Domain");
		
		String js_cmd = arguments.getProperty("content");
		if (js_cmd.indexOf("<JF_Shutdown/>") >= 0) {
			m_isJFShutdown = true;
		}

		// Remove the CDATA sections that split the command around carriage returns
		String str = "]]>&#13;<![CDATA[";
		int pos = 0;
		// Each pass removes the first remaining occurrence, so all splits are joined; for example
		// a]]>&#13;<![CDATA[b becomes ab.
		while ((pos=js_cmd.indexOf(str)) > 0) {
			js_cmd = js_cmd.substring(0,pos)+js_cmd.substring(pos+str.length());
		}
		
		String escaped = JFUTFConverter.toUnicodeEscape(js_cmd);
		// Input that needed escaping is detected when escaping changed the text or when a UE_BS_
		// marker is present, and is refused for a recorded server version that compares below 6.1
		// as a string, such as 5.31. Before any version is recorded, the check is skipped.
		if (((!js_cmd.equals(escaped)) || escaped.indexOf("UE_BS_")>=0)
				&& JFConfigManager.getServerVersion() != null
				&& JFConfigManager.getServerVersion().compareTo("6.1") < 0) {
			Object args[] = {JFResource.getString("Localized_input")};
			MessageFormat messageFormat = new MessageFormat(JFResource.getString("OUTDATED_SERVER_DETECTED"));
			throw new JFIncompatibleIOException(messageFormat.format(args));
		}

		// The Content-Length sent is the body's length after UTF-8 encoding and, when encryption
		// is on, after marshalling.
		bContent = createUTF8Content(escaped);
		if (bContent == null )
				throw new NullPointerException( JFResource.getString("COMM_ERR")+": "+JFResource.getString("COMM_HTTP_REQ_NULL") );
		int contentLength = bContent.length;
		String header = createHTTPReqHeader(method, uri, content_owner,
		clientVersion, user, domain, uid, gid, credentials,bExternalLogin, contentLength);
		if (header == null )
				throw new NullPointerException( JFResource.getString("COMM_ERR")+": "+JFResource.getString("COMM_HTTP_REQ_NULL") );
		if (JFDebug.debugMode) {
		    //Cut the password off before printing
		    String printBuffer = header.replaceFirst("JS-Credentials.*\n", "JS-Credentials: ***\n");
    		JFDebug.println(printBuffer);
		    printBuffer = new String(bContent,"UTF-8");
		    // KRBTGT contents are masked only in the debug copy; the bytes sent are unchanged.
		    printBuffer = printBuffer.replaceAll("<KRBTGT>([^<]*)</KRBTGT>", "<KRBTGT>***</KRBTGT>");
		    JFDebug.println(printBuffer);
		    System.out.println();
		}
		String errMsg = null;
		JFCharBuffer cb = new JFCharBuffer(LEN_PER_READ+1);
		try {
			openConnection();
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			// Header, body and one zero byte are assembled in memory and written with a single
			// call; header.getBytes uses the platform default charset, unlike the UTF-8 body.
			bytes.write(header.getBytes());
			bytes.write(bContent);
			bytes.write(0);
			bytes.writeTo(out);
			out.flush();
			String statusLine = null;
			String status = null;     
			boolean old_version = false;

			// The reply is read in this order: the status line, then a line that may carry
			// JS-ServerIntVersion, then the body up to end of stream.
			statusLine = in.readLine();
			if ((statusLine == null)) {
				throw new java.io.IOException( JFResource.getString("COMM_ERR")+": "+JFResource.getString("COMM_HTTP_NO_REPLY"));
			}
			JFDebug.println(statusLine);        
			String versionStr = in.readLine();
			JFDebug.println(versionStr);
			// Only a reply received while no version is recorded sets it: without the version line
			// the server is recorded as 5.31 and JFEncryption128.setKey64(true) is called;
			// otherwise everything after the first colon is stored as-is.
			if (null == JFConfigManager.getServerVersion()) {
				if(!versionStr.startsWith("JS-ServerIntVersion:")){
					JFConfigManager.setServerVersion("5.31",false);	    
					old_version = true;
					if (JFDebug.debugMode) {
						JFDebug.println("set server version to 5.31 for the first time");
					}
					JFEncryption128.setKey64(true);
				}else{
					versionStr = versionStr.substring(versionStr.indexOf(':') + 1);
					JFConfigManager.setServerVersion(versionStr,false);	    
					JFDebug.println("set server version to " +versionStr);
					JFEncryption128.setKey64(false);
				}
			}

			StringTokenizer st = new StringTokenizer(statusLine);
			status = null;
			// The first token must start with HTTP/ or a ProtocolException is thrown; an empty
			// status line passes with no status.
			if (st.hasMoreTokens() && !(st.nextToken()).startsWith("HTTP/")) {
				throw new java.net.ProtocolException(JFResource.getString("COMM_ERR")+": "+JFResource.getString("COMM_HTTP_INV_HDR"));
			}
			if (st.hasMoreTokens()) {
				status = st.nextToken();
				// Status 402 maps to the old-server message and 403 to the old-client message,
				// both thrown at once; any other non-200 status that has a reason keeps it, the
				// body is still read, and the failure is raised after decoding.
				if(status.equals("402")) {
					throw new JFIncompatibleIOException(JFResource.getString("COMM_ERR")+": "+JFResource.getString("OLD_SERVER_VERSION"));
				}
				if(status.equals("403")) {
					throw new JFIncompatibleIOException(JFResource.getString("COMM_ERR")+": "+JFResource.getString("OLD_CLIENT_VERSION"));
				}	
				if (!status.equals("200") && st.hasMoreTokens()) {
					// A NUL delimiter returns the rest of the line, so HTTP/1.0 500 Internal Error
					// gives the reason " Internal Error" with its leading space.
					String reason = st.nextToken("\0");
					JFDebug.println("failed reason"+reason+old_version);
					// Only when this same reply revealed a server without a version line is ACCESS
					// DENIED reported as an outdated client.
					if(old_version==true && reason.endsWith("ACCESS DENIED")){
						throw new JFIncompatibleIOException(JFResource.getString("COMM_ERR")+": "+JFResource.getString("OLD_CLIENT_VERSION"));
					}
					JFDebug.println("set error msg"+reason);
					errMsg = reason;
				}
			}
			char[] block = new char[LEN_PER_READ+1];
			int reallyRead = LEN_PER_READ;
			// Each call reads up to LEN_PER_READ chars and only the count actually read is
			// appended; the loop ends when the socket's input reaches end of stream.
			while ((reallyRead = in.read(block,0, LEN_PER_READ)) >= 0) {
				if(JFDebug.debugMode){
					JFDebug.println(new String(block));
				}
				cb.append(block, 0, reallyRead);
			}
		} finally {
			// Runs on success and on every exception, so each request gets a fresh socket.
			releaseConnection();
		}
    	char[] decodedData = cb.array();
		if (m_bEncrypt) {
			try {
				// The whole reply text is unmarshalled to bytes and decoded as UTF-8; on failure
				// the trace is printed and the undecrypted buffer is kept.
				byte[] bAns = m_encryption.unmarshallChannel(cb.toString());
				Charset ch = Charset.forName("UTF-8");
				CharBuffer charBuffer = ch.decode(ByteBuffer.wrap(bAns));
				decodedData = charBuffer.toString().toCharArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		char[] unescapedData = JFUTFConverter.fromUnicodeEscape(decodedData, decodedData.length);
		String response = String.valueOf(unescapedData);
		// A non-200 status is raised only after the body is read, so a body containing
		// JS_LOGIN_REQUIRED becomes a login-setting conflict instead of a COMM_HTTP_ERR
		// IOException carrying the reason.
		if (errMsg != null){
			if(response.contains("JS_LOGIN_REQUIRED")){
				throw new JFIncompatibleIOException(JFResource.getString("Login_required_setting_conflict"));
			}
        	throw new java.io.IOException(JFResource.getString("COMM_ERR") +": "+ JFResource.getString("COMM_HTTP_ERR") +": "+ errMsg);
		}		
    	return unescapedData;
    }

	/**
	 * Returns null instead of throwing on failure, and sendRecv_ turns that into a
	 * NullPointerException; marshalled text is converted to bytes with the platform default
	 * charset.
	 */
	private byte[] createUTF8Content(String aValue) {
		try {
			byte[] bTemp = aValue.getBytes("UTF-8");
			if (m_bEncrypt && (m_encryption!=null)) {
				String tempBuf = m_encryption.marshallChannel(bTemp);
				return tempBuf.getBytes();
			}
			else {
				return bTemp;
			}
		} catch(Exception e) {
			JFDebug.printStackTrace(e);
			return null;
		}		
	}

	private String createHTTPReqHeader(java.lang.String method, 
									String uri, 
									String owner, 
									String clientVersion, 
									String user, 
									String domain, 
									String uid,
									String gid,
									String credentials,
									String bExternalLogin,
									int contentLength) 
	{
		// A null method or uri yields null, and method has no default value; lines are joined with
		// a bare newline, and optional fields appear only when non-null.
		if (method == null || uri == null)
			return null;

		StringBuffer buffer = new StringBuffer(1024);

		buffer.append(method+" "+uri+" HTTP/1.0");
		buffer.append('\n');
		buffer.append("Content-Length: "+String.valueOf(contentLength));
		buffer.append('\n');
		buffer.append("Content-Owner: "+owner);
		if (clientVersion != null) {
	    	buffer.append('\n');
	    	buffer.append("JS-ClientIntVersion: "+clientVersion);
		}
		if (user != null)  {
	    	buffer.append('\n');
	    	buffer.append("JS-UserName: "+user);
		}
		if (uid != null)  {
	    	buffer.append('\n');
	    	buffer.append("JS-UID: "+uid);
		}
		if (gid != null)  {
	    	buffer.append('\n');
	    	buffer.append("JS-GID: "+gid);
		}
		if (credentials != null)  {
	    	buffer.append('\n');
	    	buffer.append("JS-Credentials: "+credentials);
		}
		if (domain != null)  {
	    	buffer.append('\n');
	    	buffer.append("JS-Domain: "+domain);
		}
		if (bExternalLogin != null)  {
			buffer.append('\n');
			buffer.append("JS-EXTERNAL-LOGIN: "+bExternalLogin);
		}
		// The SSO and PAC flags are read from static JFLoginManager fields each time a header is
		// built.
		if ( JFLoginManager.m_isSSOLogin ) {
			buffer.append('\n');
			buffer.append("JS-SSO-LOGIN: TRUE");
		}
		if ( JFLoginManager.m_isPACLogin ) {
			buffer.append('\n');
			buffer.append("JS-PAC-LOGIN: TRUE");
		}
		if (m_isJFShutdown) {
			buffer.append('\n');
			buffer.append("JF_Shutdown: TRUE");
		}
		String strRet = null;
		try {
			if (m_bEncrypt && (m_encryption!=null)) {
				strRet = m_encryption.marshallChannel(buffer.toString().getBytes());
			} else {
				strRet = buffer.toString();
			}
		} catch (Exception e) {
			return null;
		}
		// The two closing newlines are added after marshalling, so they stay outside the encrypted
		// text and end the header.
		strRet += "\n\n";
		return strRet;
    }

    /**
     * Releases the connection when this object is collected.
     */
	protected void  finalize()
	throws java.lang.Throwable
	{
    	// releaseConnection nulls each stream, so this does nothing after a completed request.
    	releaseConnection();
    }
}
