package com.ralnoro.util;

import com.ralnoro.GlobalInfoTable;
import com.ralnoro.security.BaseSecuritySupport;
import com.ralnoro.text.Message;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * This class implements a small HTTP 1.1 server that serves a single piece of
 * content, and the means to have that content displayed by a Web browser or
 * another application.
 * <p>
 * This class consists of two main parts:
 * <ol>
 * <li>An implementation of a small subset of the HTTP/1.1 protocol for engaging
 * a client such as a Web browser and enabling it to display whatever content is
 * being served.
 * <li>A facility for invoking the Web browser on a URL that points to the local
 * HTTP/1.1 server.
 * </ol>
 * <p>
 * Here is a simple example:
 * 
 * <pre>
 * String htmlString = &quot;&lt;html&gt;&lt;body&gt;Hello&lt;/body&gt;&lt;/html&gt;&quot;;
 * 
 * ContentServer2 server = new ContentServer2(&quot;text/html&quot;, htmlString, &quot;test.html&quot;);
 * server.setBrowser(null);
 * 
 * server.sendToBrowserApp();
 * </pre>
 * 
 * @see java.awt
 * @see java.applet.Applet
 * @see java.awt.Frame
 * @see GlobalInfoTable
 * @see RB
 */
public class ContentServer2 implements Runnable {
	/** The Resource Bundle key prefix for the class */
	public static final String RB_KEY = "ContentServer.";

	/** The actual data to display */
	protected byte[] _content;

	/** The MIME type of the data */
	protected String _mimeType;

	/** The server socket the content is served from */
	protected ServerSocket _server;

	/** The local port bound to _server */
	protected int _localPort = -1;

	/** The minimum port to try to start the socket server on */
	protected int _minPort = 0;

	/** The maximum port to try to start the socket server on */
	protected int _maxPort = 0;

	/** The time out period for sockets */
	protected static int serverTimeOut = 30000;

	/** The base name of the file we are to display */
	protected String _fileName;

	/** The file extension to use, if any, for the exported file */
	protected String _extension;

	/** The browser to use, if not the default */
	protected String _browser;

	/** The application to use, if any, to display the stuff */
	protected String _application;

	/**
	 * Indicates whether we are running in an applet.
	 */
	protected static boolean _isInApplet;

	/**
	 * Whether a local server socket can be used to serve the content.
	 */
	protected static boolean _useSockets;

	/**
	 * Determines whether we should use the echocgi CGI program on the Web
	 * server.
	 */
	protected static boolean _useEcho;

	/**
	 * The URL of the echo-cgi program.
	 */
	protected static String _echoURL;

	/**
	 * The possible URLs of the echo-cgi program, in the order they will be
	 * tried.
	 */
	protected static String[] _echoURLs;

	/**
	 * Stores whether we've performed any necessary checks.
	 */
	protected static boolean _checked;

	/** Stores whether this environment allows ordinary disk writing. */
	protected static boolean _canWriteToDisk;

	/**
	 * A general counter to help avoid clashes between temp filenames
	 */
	protected static int _counter;

	/**
	 * Name of browser system property
	 */
	protected static final String BROWSER = "WebBrowser";

	/**
	 * If true, print diagnostic output.
	 */
	protected static boolean _verbose;

	private String baseTempFileName;
	private URLConnection conn;
	private File applicationFile;
	private String _appPath;
	private String _appArgs;

	/** Contains the verbose output, if any. */
	protected StringBuffer _printBuf;

	/** Window/TextArea for displaying the verbose output, if any. */
	protected TextArea _printText;

	/** Window for displaying the verbose output, if any. */
	protected Dialog _printDialog;

	/** indicates success in configuring the client. */
	final public static int SUCCESS = 0;

	/** indicates this instance is not capable of opening a ServerSocket */
	final public static int CANT_OPEN_SERVERSOCKET = 1;

	/**
	 * indicates the client couldn't accept a connection from the requestor
	 */
	final public static int CANT_ACCEPT = 2;

	/**
	 * indicates the client couldn't get an output stream to the requestor
	 */
	final public static int CANT_GET_OUTPUT_STREAM = 3;

	/** indicates the client timed-out */
	final public static int TIMED_OUT = 4;

	/** indicates we got an error sending the HTTP header */
	final public static int ERROR_SENDING_HEADER = 5;

	/** indicates we got an error sending the content data */
	final public static int ERROR_SENDING_CONTENT = 6;

	/** indicates we couldn't create the connection for sending the data */
	final public static int ERROR_CREATING_URL = 7;

	/** indicates we got an I/O error writing to the file to export */
	final public static int ERROR_WRITING_FILE = 8;

	/** indicates we got an error invoking the application */
	final public static int ERROR_INVOKING_APP = 9;

	/** indicates we got a bad HTTP request */
	final public static int CANT_GET_REQUEST = 10;

	/** indicates that export is not allowed in this context */
	final public static int EXPORT_NOT_ALLOWED = 11;

	/** indicates that export didn't work for some other reason */
	final public static int FAILED_TO_EXPORT = 12;

	/**
	 * Each message's index is its status code, 0 through 12. errorMsgs[ret] depends on this order
	 * matching the constants.
	 */
	final public static String[] errorMsgs = {
		RB.getStringResource(RB_KEY, "success.txt"),
		RB.getStringResource(RB_KEY, "socketError.txt"),
		RB.getStringResource(RB_KEY, "serverConnectionError.txt"),
		RB.getStringResource(RB_KEY, "outputStreamError.txt"),
		RB.getStringResource(RB_KEY, "timedOutError.txt"),
		RB.getStringResource(RB_KEY, "sendingHeaderError.txt"),
		RB.getStringResource(RB_KEY, "sendingContentError.txt"),
		RB.getStringResource(RB_KEY, "creatingURLError.txt"),
		RB.getStringResource(RB_KEY, "writingDataToFileError.txt"),
		RB.getStringResource(RB_KEY, "invokingApplicationError.txt"),
		RB.getStringResource(RB_KEY, "httpRequestError.txt"),
		RB.getStringResource(RB_KEY, "exportNotAllowed.txt"),
		RB.getStringResource(RB_KEY, "failedToExport.txt"),
	};

	/**
	 * Sets the default base name for temporary files used during an export.
	 */
	public ContentServer2() {
		baseTempFileName = "temp";
	}

	/**
	 * Constructor. All data members should be inserted by their respective
	 * mutators.
	 */

	public ContentServer2(String contentType, byte[] content, String fileName) {
		setMIMEType(contentType);
		setContent(content);
		setFileName(fileName);
	}

	/**
	 * Constructor. All data members should be inserted by their respective
	 * mutators.
	 */
	public ContentServer2(String contentType, StringBuffer content, String fileName) {
		setMIMEType(contentType);
		setContent(content);
		setFileName(fileName);
	}

	/**
	 * Constructor. All data members should be inserted by their respective
	 * mutators.
	 */
	public ContentServer2(String contentType, String content, String fileName) {
		setMIMEType(contentType);
		setContent(content);
		setFileName(fileName);
	}

	/**
	 * Go ahead and try for whatever's allowed by this environment again. This
	 * can be used if the environment has changed from being an applet to being
	 * in an application, for example.
	 */
	static public void resetCheck() {
		_checked = false;
	}

	/**
	 * Returns the base name of temporary files access for every export request.
	 * 
	 * @return the base name of temporary files access for every export request.
	 */
	public String getBaseTempFileName() {
		// Only the no-argument constructor sets a base name, so the other constructors rely on
		// this default.
		return (baseTempFileName != null) ? baseTempFileName : "temp";
	}

	/**
	 * Sets the base name of temporary files access for every export request.
	 * Names shorter than three characters are ignored.
	 * 
	 * @param prefix
	 * 			the base name of temporary files access for every export request.
	 * @exception NullPointerException
	 *                if prefix is null
	 */
	public void setBaseTempFileName(String prefix) {
		if (prefix == null)
			throw new NullPointerException();
		// File.createTempFile rejects prefixes shorter than three characters, so shorter names are
		// ignored here.
		if (prefix.length() >= 3)
			baseTempFileName = prefix;
	}

	/**
	 * Doesn't throw a SecurityException, but lets the user know if this
	 * environment will allow chunks of content to be piped down to the browser.
	 * 
	 * @return true if such data can be streamed down to the browser
	 */
	static public boolean isExportUsingSocketsAllowed() {
		// isExportAllowed must run first because it fills in the flags tested here.
		boolean rc = isExportAllowed();
		if (rc & _useSockets)
			return true;
		else
			return false;
	}

	/**
	 * Doesn't throw a SecurityException, but lets the user know if this
	 * environment will allow content to be sent to the browser through the
	 * echo CGI program.
	 * 
	 * @return true if such data can be sent through the echo CGI program
	 */
	static public boolean isExportUsingEchoCGIAllowed() {
		boolean rc = isExportAllowed();
		if (rc & _useEcho)
			return true;
		else
			return false;
	}

	/**
	 * Doesn't throw a SecurityException, but lets the user know if this
	 * environment will allow content to be written to disk.
	 * 
	 * @return true if such data can be written to disk
	 */
	static public boolean isExportToDiskAllowed() {
		boolean rc = isExportAllowed();
		if (rc & _canWriteToDisk)
			return true;
		else
			return false;
	}

	/**
	 * Doesn't throw a SecurityException, but lets the user know if this
	 * environment will allow chunks of content to be piped down to the browser.
	 * 
	 * @return true if such data can be streamed down to the browser
	 */
	static public boolean isExportAllowed() {
		// The checks run once. Their results stay in static fields shared by all instances until
		// resetCheck. resetCheck clears only _checked, so a flag set to true earlier stays true.
		if (_checked == false) {
			Applet applet = (Applet) GlobalInfoTable.getObject();

			if (applet != null) {
				// An applet running inside the AppletViewer is treated as if
				// there were no applet.
				Component c;
				// This walks up to the nearest enclosing Frame. When that frame is the
				// AppletViewer's own window, the code takes the application branch instead.
				for (c = applet.getParent(); ((c != null) && !(c instanceof Frame)); c = c.getParent());

				if (c != null && c.getClass().getName().equals("sun.applet.AppletViewer"))
					applet = null;

				if (_verbose)
					System.err.println("In AppletViewer? " + (applet == null));
			}

			if (applet != null) {
				_isInApplet = true;

				// checkAccept throws SecurityException when accepting connections is denied. With
				// no security manager installed, sockets count as usable.
				try {
					// Test to see whether we are allowed to connect outside to
					// accept connections at all.

					if (System.getSecurityManager() != null)
						System.getSecurityManager().checkAccept("localhost", 3030);
					_useSockets = true;
				} catch (SecurityException se) {
					if (_verbose)
						System.err.println("SecurityManager.checkAccept failed");
				}

				// The echo CGI program is probed only when sockets are not allowed.
				if (!_useSockets) {
					URL docBase = applet.getDocumentBase();

					// get the host portion of the URL
					String server = null;
					server = docBase.getHost();
					if (_verbose)
						System.err.println("URL.getHost() returned " + server);

					// add the "http://" to the start
					if (server != null && server.length() > 0) {
						server = "http://" + server;
					} else {
						server = "http://localhost";
					}
					if (_verbose)
						System.err.println("Using base server URL " + server);

					// Candidates are tried in order and the first one whose response has no line
					// containing " 404 " is kept. Any exception, including an empty body that
					// makes the first readLine return null, moves on to the next candidate.
					String possible[] = getPossibleEchoURLs();
					for (int i = 0; i < possible.length; ++i) {
						// construct that host with the relative location of
						// echocgi included
						String testURL = server + possible[i];
						try {
							if (_verbose)
								System.err.println("Trying " + testURL);
							URL url = new URL(testURL);

							BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
							String response = reader.readLine();

							// make sure we didn't get an error back (not a 404,
							// at least)
							boolean no404 = true;
							do {
								if (response.indexOf(" 404 ") != -1) {
									no404 = false;
									break;
								}
								response = reader.readLine();
							} while (response != null);
							reader.close();

							if (no404) {
								_useEcho = true;
								_echoURL = testURL;
								if (_verbose)
									System.err.println("Found echo at " + _echoURL);
								break;
							}
						} catch (Exception e) {
						}
					}
				}
			} else {
				// Not in an applet: check whether we can write files to disk.

				try {
					// use a name that is unlikely to clash with an
					// already-existing file
					String temp = "zz29xqq.foo";
					// Only the security manager is asked. No file is created, and with no security
					// manager disk writing counts as allowed.
					if (_verbose)
						System.err.println("Testing write access to " + temp);
					// the secman may reject the file anyway just because of the
					// name
					if (System.getSecurityManager() != null)
						System.getSecurityManager().checkWrite(temp);
					_canWriteToDisk = true;
				} catch (Exception se) {
					_canWriteToDisk = false;
					if (_verbose)
						System.err.println("SecurityManager.checkWrite failed");
				}
				if (_verbose)
					System.err.println("Can write to disk? " + _canWriteToDisk);
			}
			_checked = true;
		}

		// Inside an applet, export needs sockets or echo. Outside one, it needs disk writing.
		return (_isInApplet && (_useSockets || _useEcho)) || _canWriteToDisk;
	}

	static public int export(String content, String contentType, String app, String args, String fileExt) {
		// A null String throws NullPointerException here, before the IllegalArgumentException
		// check of the byte[] overload. getBytes uses the platform default charset.
		return export(content.getBytes(), contentType, app, args, null, fileExt, getTimeOut(), 0, 0);
	}

	static public int export(byte[] content, String contentType, String app, String args, String fileExt) {
		return export(content, contentType, app, args, null, fileExt, getTimeOut(), 0, 0);
	}

	/**
	 * Content is checked before the environment. Inside an applet, or when only a browser is
	 * given, the file name becomes the base name, a counter and the extension, for example
	 * "temp3.html" for extension "html". The dispatch order is applet, then application, then
	 * browser. When none applies the result is FAILED_TO_EXPORT.
	 */
	static public int export(byte[] content, String contentType, String app, String args, String browser, String fileExt, int timeOut, int minPort, int maxPort) {

		// if content is null then throw an IllegalArgumentException
		if ( content == null ) {
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "contentNull.ex.txt"));
		}

		if ( !isExportAllowed() ) {
			return ContentServer2.EXPORT_NOT_ALLOWED;
		}

		ContentServer2 server = new ContentServer2();

		// Set up the server.
		server.setMinPort(minPort);
		server.setMaxPort(maxPort);
		server.setFileExtension(fileExt);
		// The time-out is static, so this changes it for every instance and every later export.
		setTimeOut(timeOut);

		// Set up the filename.
		if ( _isInApplet || app == null && browser != null ) {
			// use a different name each time
			server.setFileName(server.getBaseTempFileName() + (_counter++) + "." + server.getFileExtension());
		}

		server.setContent(content);
		server.setMIMEType(contentType);

		if ( _isInApplet ) {
			// AppletViewer or browser
			return server.sendToBrowser();
                }
                else
                {
                    if (app != null)
                    {
                        server.setApplication(app, args);
                        // Application - the temporary file is deleted once
                        // the application has exited
                        return server.sendToApplication(true);
                    }
                    else
                    {
                        if ( browser != null ) {
                                // browser specified
                                server.setBrowser(browser);
                                return server.sendToBrowserApp();
                        }
                    }
                }
                
                // Nothing to execute!
                return ContentServer2.FAILED_TO_EXPORT;
	}

	/**
	 * The result is null when export is not allowed, on any exception, inside an applet that uses
	 * sockets, and outside an applet when no application is given. exportContentsOfOutputStream
	 * turns null into FAILED_TO_EXPORT.
	 */
	public OutputStream getExportOutputStream(String app, String args, String browser) {
                
                try
                {
                    // return null if export isn't allowed here
                    if ( !isExportAllowed() ) {
                            return null;
                    }

                    // Set up the filename.
                    if ( _isInApplet || app == null && browser != null ) {
                                // use a different name each time
                                setFileName(getBaseTempFileName() + (_counter++) + "." + getFileExtension());
                    }

                    if ( _isInApplet ) {

                            // AppletViewer or browser
                            return getOutputStreamForBrowser();
                    }
                    else
                    {
                        if (app != null)
                        {
                            setApplication(app, args);
                            // Application - the content is written to a
                            // temporary file
                            return getOutputStreamForApplication();
                        }
                    }
                }
                catch(Exception e)
                {
                }

                return null;
	}
        
	private OutputStream getOutputStreamForBrowser() {
		if ( _useSockets ) {
			// streaming through the server socket is not supported
			return null;
		} else if ( _useEcho ) {
			return getOutputStreamForBrowserEcho();
		} else {
			return null;
		}
	}

	/**
	 * _extension is stored without a dot, and createTempFile appends its suffix as given, so the
	 * dot is added back. A null extension lets createTempFile use ".tmp".
	 */
	private OutputStream getOutputStreamForApplication() throws IOException {
		String extension = _extension;

		// the extension that is passed in currently does not
		// have the '.' in front -- add it back here
		if ( extension != null && extension.startsWith(".") == false )
			extension = "." + _extension;

		applicationFile = File.createTempFile(this.getBaseTempFileName(), extension);
                
                // The reported file name becomes the generated temporary name, for example
                // "temp12345.html".
                setFileName(applicationFile.getName());
                
		return new FileOutputStream(applicationFile);
	}

	private OutputStream getOutputStreamForBrowserEcho() {
		try {
			return getOutputStreamForCreateCmd();
		} catch (Exception e) {
			return null;
		}
	}

	private OutputStream getOutputStreamForCreateCmd() throws Exception {
		StringBuffer sb = new StringBuffer(80);

		sb.append(getEchoURL());
		// With extension "html" the request is "<echoURL>?create+.html", and the content is posted
		// as the body.
		sb.append("?create+");
		sb.append(".");
		sb.append(getFileExtension());
		URL url = new URL(sb.toString());
		println("URL: " + url);
		// conn is kept in a field for reading the reply later, so one instance handles one echo
		// export at a time.
		conn = url.openConnection();
		println(RB.getStringResource(RB_KEY, "openedConnection.txt"));
		conn.setDoOutput(true);
		conn.setDoInput(true);

		conn.setUseCaches(false);
		conn.setRequestProperty("content-type", "application/octet-stream");
		println(RB.getStringResource(RB_KEY, "gettingOutputStream.txt"));
		OutputStream os = new DataOutputStream(conn.getOutputStream());
		println(RB.getStringResource(RB_KEY, "gotOutputStream.txt"));

		return os;
	}

	/**
	 * This must be called on the same instance that returned out. The echo path reads conn, and
	 * the application path reads applicationFile, both set by getExportOutputStream.
	 */
	public int exportContentsOfOutputStream(OutputStream out, String app, String args, String browser) {

		// nothing was written, so there is nothing to export
		if (out == null) {
			return ContentServer2.FAILED_TO_EXPORT;
		}

		// verify that this environment will allow us to do this
		if ( !isExportAllowed() ) {
			return ContentServer2.EXPORT_NOT_ALLOWED;
		}

		// On the application path out is not touched here. The temporary file holds whatever the
		// caller wrote to it.
		if ( _isInApplet && _useSockets == false && _useEcho ) {
			return exportToBrowserEcho(out);
		} else if ( app != null ) {
			setApplication(app, args);
			return executeCommand(true);
		} else {
			return ContentServer2.FAILED_TO_EXPORT;
		}
	}

	private int exportToBrowserEcho(OutputStream os) {
		try {
			println(RB.getStringResource(RB_KEY, "sentData.txt"));

			// Asking for the response completes the upload written to os. The server answers with
			// the name of the file it created as the first line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			// the response holds the name of the file created on the server
			String resultsFile = reader.readLine();
			reader.close();
			os.close();

			// clean up the file, incase there is extra content
			resultsFile = resultsFile.trim();

			println(Message.format(RB.getStringResource(RB_KEY, "receivedFilename.txt"), resultsFile));

			sendShowCmd(resultsFile);
			sendDeleteCmd(resultsFile);

		} catch (Exception e) {
			printStackTrace(e);
			return ERROR_SENDING_CONTENT;
		}

		return SUCCESS;
	}

	/**
	 * Sets a time limit on the period of time that this category of objects can
	 * wait for a client to connect before aborting the attempt.
	 * 
	 * @param newTimeOut
	 *            The new time out period in milliseconds.
	 */
	static public void setTimeOut(int newTimeOut) {
		serverTimeOut = newTimeOut;
	}

	/**
	 * Returns the time out period imposed on this category of objects when
	 * waiting for a client to connect.
	 * 
	 * @return The time out period in milliseconds.
	 */
	static public int getTimeOut() {
		return serverTimeOut;
	}

	/**
	 * Set the list of possible URLs for the echocgi CGI program. They will be
	 * tried in the order they appear in the array.
	 */
	static public void setPossibleEchoURLs(String[] echoURLs) {
		_echoURLs = echoURLs;
	}

	/**
	 * Returns a list of possible URLs of the echo CGI program. They will be
	 * tried in the order they appear in the array. (Without the "http://hostname:port" part,
	 * though.) If setPossibleEchoURLs was not called earlier, this returns
	 * the default URLs -- first "/sasweb/cgi-bin/echocgi.exe", then
	 * "/sasweb/cgi-bin/echocgi".
	 */
	static public String[] getPossibleEchoURLs() {
		if (_echoURLs == null)
			_echoURLs = new String[] { "/sasweb/cgi-bin/echocgi.exe", "/sasweb/cgi-bin/echocgi" };
		return _echoURLs;
	}

	/**
	 * Returns the URL of the echo-cgi program. This returns null if sending data
	 * through echo-cgi is not enabled.
	 */
	static public String getEchoURL() {
		return _echoURL;
	}

	/**
	 * Checks that the named application is indeed a file, then sets
	 * _application accordingly. We needn't bother to break apart the
	 * application from its arguments because <CODE>exec</CODE> will take care
	 * of that for us.
	 * 
	 * @param application
	 *            The application to invoke.
	 * @param args
	 *            The arguments to pass to the application.
	 * @return Whether the application was found. The <CODE>_application</CODE>
	 *         data member will still remain set to this application even if
	 *         false is returned here.
	 * @see #sendToApplication
	 */
	public boolean setApplication(String application, String args) {
		if (_verbose)
			System.err.println("Checking application...");
		// Existence is checked on the bare path, before the arguments are appended. _application
		// keeps the path and arguments together.
		_application = application;
		_appPath = application;
		_appArgs = args;
		boolean exists = pathExists(_application);
		if (args != null)
			_application += " " + args;
		return exists;
	}

	/**
	 * Checks that the named Web browser is indeed a file, then sets the
	 * browser to this value.
	 * 
	 * @param browser
	 *            The Web browser to use. If null, then the system property
	 *            <CODE>WebBrowser</CODE> will be used.
	 * @return Whether the Web browser was found. The <CODE>_browser</CODE>
	 *         data member will still remain set to this Web browser even if
	 *         false is returned here.
	 * @see #sendToBrowserApp
	 */
	public boolean setBrowser(String browser) {
		// The property may be unset, leaving the browser null and the check false.
		if (browser == null)
			browser = System.getProperty(BROWSER);
		if (_verbose)
			System.err.println("Checking browser...");
		boolean exists = pathExists(browser);
		_browser = browser;
		return exists;
	}

	/**
	 * If set to true, prints diagnostic output to a message dialog.
	 */
	static public void setVerbose(boolean verbose) {
		if (_verbose == verbose)
			return;
		_verbose = verbose;
		if (_verbose) {
			System.err.println("ContentServer2 -- verbose mode on");
		}
	}

	/**
	 * Writes the content out to a temporary file and starts the _application
	 * to display it.
	 * 
	 * @param deleteFile
	 *            If true, another thread will be started that waits for the
	 *            application to finish in order to delete the temporary file.
	 * @return SUCCESS if the application was invoked, ERROR_WRITING_FILE if
	 *         the file could not be written, ERROR_INVOKING_APP if the
	 *         application could not be started.
	 * @see #setApplication
	 */
	public int sendToApplication(boolean deleteFile) {
		OutputStream fos = null;

		try {
			fos = getOutputStreamForApplication();
			fos.write(_content);
			fos.flush();
		} catch (IOException ie) {
			return ContentServer2.ERROR_WRITING_FILE;
		} finally {
			// close the file output stream if not already closed
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ie2) {
				}
		}

		return executeCommand(deleteFile);
	}

	private int executeCommand(boolean deleteFile) {
		String fullFileName = applicationFile.getAbsolutePath();

		// Arguments are split on whitespace only, with no quoting. The array is the application
		// path, each argument, then the file. For args "-a -b" that gives {appPath, "-a", "-b",
		// "/tmp/temp123.html"}.
		StringTokenizer st = new StringTokenizer(_appArgs != null ? _appArgs : "");
		String[] cmd = new String[st.countTokens() + 2];
		// The bare path is used here and not _application, which has the arguments appended.
		cmd[0] = _appPath;
		for (int i = 1; st.hasMoreTokens(); i++)
			cmd[i] = st.nextToken();
		cmd[cmd.length - 1] = fullFileName;

		try {
			final Process proc = Runtime.getRuntime().exec(cmd);

			if (deleteFile) {
				// Delete the temporary file once the application has exited.
				Runnable r;
				// The cleanup thread waits for the process to exit, then 5 more seconds.
				r = new Runnable() {
					public void run() {
						try {
							proc.waitFor();
							// Wait a few seconds more for file handle to
							// be truly released
							Thread.sleep(5000);
						} catch (InterruptedException ie) {
							return;
						} finally {
							// This runs in finally, so the file is deleted even when the wait is
							// interrupted.
							applicationFile.delete();
							applicationFile = null;
						}
					}
				};
				BaseSecuritySupport.securitySupport.createThread(r).start();
			}

		} catch ( Exception e ) {
			return ContentServer2.ERROR_INVOKING_APP;
		}

		return ContentServer2.SUCCESS;
	}

	/**
	 * Serves the content from a local server socket and starts the Web
	 * browser set by <CODE>setBrowser</CODE> on its URL.
	 * 
	 * @return SUCCESS, the error code from <CODE>openServer</CODE>, or
	 *         ERROR_INVOKING_APP if the browser could not be started.
	 * @see #setBrowser
	 **/
	public int sendToBrowserApp() {

		// Binding happens before the thread starts, so a browser connecting early is queued in the
		// backlog and not refused.
		int ret = openServer();
		if (ret != SUCCESS)
			return ret;

		Thread t = BaseSecuritySupport.securitySupport.createThread(this);
		t.start();

		// The port is the one actually bound, which may differ from _minPort.
		String urlString = "http://localhost:" + getLocalPort() + "/" + _fileName;

		String[] cmd = { _browser, urlString };

		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			return ContentServer2.ERROR_INVOKING_APP;
		}

		return ContentServer2.SUCCESS;
	}

	/**
	 * Streams the content out to the Web browser running the applet. In
	 * particular, it displays the content in a new browser window via the
	 * applet context's <CODE>showDocument</CODE> method.
	 * 
	 * @return SUCCESS indicates success; CANT_ACCEPT indicates that neither a
	 *         server socket nor the echo CGI program can be used; otherwise
	 *         the error code of the transfer.
	 * @see #sendToApplication
	 */
	public int sendToBrowser() {
		// Sockets take precedence over echo.
		if (_useSockets)
			return sendToBrowserServerSocket();

		else if (_useEcho)
			return sendToBrowserEcho();

		else
			return CANT_ACCEPT;
	}

	/**
	 * The content must be written before the response is read, because reading the response sends
	 * the request.
	 */
	protected String sendCreateCmd() throws Exception {
		OutputStream os = getOutputStreamForCreateCmd();

		os.write(getContent());
		os.flush();

		println(RB.getStringResource(RB_KEY, "sentData.txt"));
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

		// the response holds the name of the file created on the server
		String resultsFile = reader.readLine();
		reader.close();
		os.close();

		// clean up the file, incase there is extra content
		resultsFile = resultsFile.trim();

		println(Message.format(RB.getStringResource(RB_KEY, "receivedFilename.txt"), resultsFile));

		return resultsFile;
	}

	/**
	 * For echo URL ".../echocgi", extension "html", file "abc" and type "text/html", this builds
	 * ".../echocgi/tmp.html?shownodel+abc+text/html+tmp.html".
	 */
	protected void sendShowCmd(String resultsFile) throws Exception {
		StringBuffer sb = new StringBuffer(80);
		sb.append(_echoURL);
		sb.append("/tmp.");
		sb.append(getFileExtension());
		sb.append("?shownodel+");
		sb.append(resultsFile);
		sb.append("+");
		sb.append(getMIMEType());
		sb.append("+");
		sb.append("tmp.");
		sb.append(getFileExtension());

		// the show command gets three parameters --
		// 1. the temporary filename that holds the contents
		// 2. the MIME type
		// 3. the display filename.
		URL url = new URL(sb.toString());
		println(url.toExternalForm());

		((Applet) GlobalInfoTable.getObject()).getAppletContext().showDocument(url, "_blank");
	}

	protected void sendDeleteCmd(final String resultsFile) {
		// now create a thread to clean up the temp file

		Runnable r = new Runnable() {
			// The delete request waits 60 seconds so the browser can fetch the file first.
			// Failures are only logged.
			public void run() {
				try {
					// sleep first to give the viewer a chance to start
					Thread.sleep(60000); // 60 seconds

					StringBuffer sb = new StringBuffer(80);
					sb.append(_echoURL);
					sb.append("?delete+");
					sb.append(resultsFile);

					println(Message.format(RB.getStringResource(RB_KEY, "deleteTheFile.txt"), sb.toString()));

					URL url = new URL(sb.toString());
					URLConnection conn = null;

					conn = url.openConnection();
					conn.connect();
					println(RB.getStringResource(RB_KEY, "fileDeleted.txt"));
				} catch (Exception e) {
					println(Message.format(RB.getStringResource(RB_KEY, "errorDeletingFile.ex.txt"), resultsFile));
					printStackTrace(e);
				}
			}
		};

		Thread t = BaseSecuritySupport.securitySupport.createThread(r);
		t.start();
	}

	protected int sendToBrowserEcho() {
		try {
			String resultsFile = sendCreateCmd();

			sendShowCmd(resultsFile);
			sendDeleteCmd(resultsFile);

		} catch (Exception e) {
			printStackTrace(e);
			return ERROR_SENDING_CONTENT;
		}

		return SUCCESS;
	}

	protected int sendToBrowserServerSocket() {
		int ret = openServer();
		showStatus(Message.format(RB.getStringResource(RB_KEY, "openingServerReturned.txt"), errorMsgs[ret]));
		println(Message.format(RB.getStringResource(RB_KEY, "openingServerReturned.txt"), errorMsgs[ret]));
		if (ret != SUCCESS)
			return ret;

		showStatus(RB.getStringResource(RB_KEY, "serverOpenedSuccessfully.txt"));
		println(RB.getStringResource(RB_KEY, "serverOpenedSuccessfully.txt"));

		showStatus(RB.getStringResource(RB_KEY, "startingServer.txt"));
		println(RB.getStringResource(RB_KEY, "startingServer.txt"));

		Thread t = BaseSecuritySupport.securitySupport.createThread(this);
		t.start();
		// The yield gives the serving thread a chance to reach accept before the browser is told
		// to connect.
		Thread.yield();

		showStatus(RB.getStringResource(RB_KEY, "constructingTheURL.txt"));
		println(RB.getStringResource(RB_KEY, "constructingTheURL.txt"));

		String urlString = "http://localhost:" + getLocalPort() + "/" + _fileName;
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (Exception e) {
			return ERROR_CREATING_URL;
		}

		showStatus("URL " + url.toString());
		println("URL " + url.toString());

		// The counter gives each call a distinct window name, so an earlier window with the same
		// name is not reused.
		try {
			((Applet) GlobalInfoTable.getObject()).getAppletContext().showDocument(url, "_blank" + (_counter++));
		} catch (Exception e) {
			printStackTrace(e);
			return ERROR_SENDING_CONTENT;
		}

		println(RB.getStringResource(RB_KEY, "showDocumentCalled.txt"));

		showStatus(Message.format(RB.getStringResource(RB_KEY, "nowShowingURL.txt"), url.toString()));

		return SUCCESS;

	}

	/**
	 * Sets the file server should serve in its response
	 * 
	 * @param The
	 *            file name
	 */
	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	/**
	 * Returns the name of the file the server will use in its response
	 * 
	 * @return The file name
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * Sets the file extension the server should use in its response
	 * 
	 * @param The
	 *            file extension
	 */
	public void setFileExtension(String extension) {
		// One leading dot is stripped, so ".html" and "html" are stored alike. An empty string
		// throws StringIndexOutOfBoundsException from charAt.
		if ( extension != null && extension.charAt(0) == '.' )
			_extension = extension.substring(1);
		else
			_extension = extension;
	}

	/**
	 * Returns the file extension of the file the server will use in its
	 * response
	 * 
	 * @return The file extension
	 */
	public String getFileExtension() {
		return _extension;
	}

	/**
	 * Sets the the MIME attributes of the server can use in its response
	 * 
	 * @param The
	 *            mimeType
	 */
	public void setContentType(String contentType) {
		setMIMEType(contentType);
	};

	/**
	 * Sets the the MIME attributes of the server can use in its response
	 * 
	 * @param The
	 *            mimeType
	 */
	public void setMIMEType(String mimeType) {
		_mimeType = mimeType;
	};

	/**
	 * Returns the MIME attributes of the server can use in its response
	 * 
	 * @return The mimeType
	 */
	public String getMIMEType() {
		return _mimeType;
	};

	/**
	 * Sets the data the server should serve in its response
	 * 
	 * @param The
	 *            data.
	 */
	public void setContent(byte[] content) {
		_content = content;
	}

	/**
	 * Sets the data (as a StringBuffer) the server should serve in its
	 * response. This simply calls <CODE>setContent(data.toString())</CODE>.
	 * 
	 * @param content
	 *            The data.
	 * @see #setContent(String)
	 */
	public void setContent(StringBuffer content) {
		setContent(content.toString());
	}

	/**
	 * Sets the data (as a String) the server should serve in its response. This
	 * simply calls <CODE>setContent(data.getBytes())</CODE>.
	 * 
	 * @param content
	 *            The data.
	 * @see #setContent(byte[])
	 */
	public void setContent(String content) {
		// This uses the platform default charset. A null content throws NullPointerException.
		_content = content.getBytes();
	}

	/**
	 * Returns the data fromthe server's response
	 * 
	 * @return The content.
	 */
	public byte[] getContent() {
		return _content;
	}

	/**
	 * Get the port the server socket is bound to. This can vary if there was a
	 * conflict and another port had to be used.
	 * 
	 * @return The local port, or -1 if the server could not be opened. Success
	 *         can also be tested in the <CODE>openServer</CODE> method.
	 * @see #openServer
	 **/
	public int getLocalPort() {
		return _localPort;
	}

	/**
	 * Sets the minimum port on which to open the server. The user can request a
	 * specific port with the possibility of reverting back to any of a range of
	 * ports other than this one.
	 * 
	 * @param minPort
	 *            The minimum admissible port.
	 */
	public void setMinPort(int minPort) {
		_minPort = minPort;
		validateMaxPortRange();
	}

	/**
	 * Returns the minimum port on which to open the server.
	 * 
	 * @see #setMinPort setMinPort to indicate a range of ports to which to fall
	 *      back to without overriding the request.
	 */
	public int getMinPort() {
		return _minPort;
	}

	/**
	 * Sets the maximum port on which to open the server. The user can request a
	 * specific port with the possibility of reverting back to any of a range of
	 * ports other than this one.
	 * 
	 * @param maxPort
	 *            The maximum admissible port.
	 */
	public void setMaxPort(int maxPort) {
		_maxPort = maxPort;
		validateMinPortRange();
	}

	/**
	 * Returns the maximum port on which to open the server.
	 * 
	 * @return The maximum port. Success can also be tested in the
	 *         <CODE>openServer</CODE> method.
	 * @see #openServer
	 */
	public int getMaxPort() {
		return _maxPort;
	}

	// maxPort parm can override minPort parm
	private void validateMinPortRange() {
		// setMaxPort has the last word. A max below the current min pulls the min down too, so min
		// 9000 then setMaxPort(8000) gives 8000..8000.
		_minPort = Math.min(_minPort, _maxPort);
		_maxPort = Math.max(_minPort, _maxPort); // Means they're equal if less
												// than minPort
	}

	// maxPort parm can override minPort parm
	private void validateMaxPortRange() {
		// setMinPort has the last word. A min above the current max pushes the max up, so max 8000
		// then setMinPort(9000) gives 9000..9000.
		_maxPort = Math.max(_minPort, _maxPort);
		_minPort = Math.min(_minPort, _maxPort); // Same as maxPort if maxPort
													// greater
	}

	/**
	 * Initializes a ServerSocket on the constructed client. This method is
	 * called by the <CODE>serveContent</CODE> method if needed. After this
	 * initialization is successful, <CODE>_localPort</CODE> will contain the
	 * value of the (possibly system-chosen) port number to which the socket is
	 * bound. However, it can be reset to -1 by the server's <CODE>run</CODE>
	 * method if it has finished processing a previous set of content.
	 * 
	 * @return SUCCESS indicates success; CANT_OPEN_SERVERSOCKET indicates that
	 *         this instance is not capable of opening a ServerSocket.
	 */
	public int openServer() {

		// Allow repeated calls to this method if the client is already opened.
		if (_server != null) {
			// An open socket is reused, so repeated calls do not bind a second port.
			println(Message.format(RB.getStringResource(RB_KEY, "serverSocketOpen.txt"), new Integer(_localPort)));
			return SUCCESS;
		}

		println(RB.getStringResource(RB_KEY, "openingServer.txt"));

		int openPort = _minPort; // A user request parameter
		int ret = SUCCESS;

		// Ports are tried from _minPort up to getMaxPort() inclusive, stopping at the first that
		// binds. With min 8080 and max 8082 the tries are 8080, 8081, 8082. With the default 0 and
		// 0 there is one try, and port 0 lets the system choose.
		do {
			try {
				// The socket is bound to the localhost address only, with a backlog of 50. Browser
				// URLs are built with "localhost" to match.
				_server = new ServerSocket(openPort, 50, InetAddress.getByName("localhost"));
				_localPort = _server.getLocalPort(); // Might differ from that
				ret = SUCCESS; // obtained by user request
				println(Message.format(RB.getStringResource(RB_KEY, "finishedOpeningServer.txt"), new Integer(_localPort)));
			}

			catch (Exception e) {
				try {
					if (_server != null) {
						_server.close();
					}
				} catch (Exception e2) {
				}

				_server = null;
				ret = CANT_OPEN_SERVERSOCKET;
			}
			// The port is advanced even after success. The loop still ends because ret is SUCCESS.
			++openPort;
		} while (ret != SUCCESS && openPort <= getMaxPort());

		return ret;
	}

	/**
	 * This is the run method that needs to be executed in a thread. The
	 * <CODE>serveContent</CODE> method is executed and the server socket is
	 * nullified (so that it will be re-created the next time that
	 * <CODE>openServer</CODE> is called).
	 */
	public void run() {
		// Closing the socket and resetting the port to -1 lets the next openServer bind afresh.
		serveContent();

		try {
			if (_server != null) {
				_server.close();
			}
			// Exceptions from close are ignored, and the reset only runs when close succeeds or
			// the socket is null.
			_server = null;
			_localPort = -1;
		} catch (Exception e) {
		}
	}

	/**
	 * Process connection requests until the server times out waiting for a
	 * connection or an error occurs.
	 * <p>
	 * This method is blocking and should be run in a separate thread.
	 * 
	 * @see #openServer
	 * @return The error code from serving content (SUCCESS, CANT_OPEN_SERVERSOCKET, 
	 *         CANT_ACCEPT, ERROR_SENDING_HEADER, ERROR_SENDING_CONTENT, TIMED_OUT)
	 */
	public int serveContent() {
		int ret = serveContentImpl();
		println(Message.format(RB.getStringResource(RB_KEY, "serveContentReturned.txt"), errorMsgs[ret]));
		return ret;
	}

	/**
	 * When run as a thread after openServer, the socket already exists and is not reopened.
	 */
	protected int serveContentImpl() {
		if (_server == null) {
			int ret = openServer();
			if (ret != SUCCESS) {
				return ret;
			}
		}

		try {
			// The time-out makes accept throw SocketTimeoutException, an InterruptedIOException,
			// which is how the loop ends normally.
			_server.setSoTimeout(getTimeOut());
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		// The same content is served to every request until accept times out. A timeout after at
		// least one request counts as SUCCESS, and a timeout before any request gives TIMED_OUT.
		int numAccepted = 0;
		while (true) {
			Socket s = null;
			try {
				try {
					println(RB.getStringResource(RB_KEY, "waitingToAccept.txt"));
					s = _server.accept();
					numAccepted++;
					println(RB.getStringResource(RB_KEY, "socketAccepted.txt"));
				}

				catch (InterruptedIOException ie) {
					// Any other failure, or a request that ends before its blank line, ends the
					// whole serving loop and not just that connection.
					return (numAccepted > 0) ? SUCCESS : TIMED_OUT;
				} catch (Exception e) {
					printStackTrace(e);
					return CANT_ACCEPT;
				}

				try {
					if ( !waitForEndOfRequest(new BufferedInputStream(s.getInputStream())) ) {
						s.close();
						return CANT_GET_REQUEST;
					}
				} catch (IOException ie) {
					printStackTrace(ie);
					return CANT_GET_REQUEST;
				}

				OutputStream os = null;
				try {
					os = new BufferedOutputStream(s.getOutputStream());
				} catch (Exception e) {
					printStackTrace(e);
					return CANT_GET_OUTPUT_STREAM;
				}

				try {
					sendHeader(os);
				} catch (Exception e) {
					printStackTrace(e);
					return ERROR_SENDING_HEADER;
				}

				try {
					sendContent(os);
					Thread.yield();
				} catch (Exception e) {
					return ERROR_SENDING_CONTENT;
				}
			} finally {
				// Every accepted socket is closed here after one response, matching the
				// "Connection: close" header.
				try {
					if (s != null) {
						s.close();

					}
				} catch (Exception e) {
				}
			}

		} // End while
	}

	/**
	 * Sends the header from the data common to all HTTP/1.1 communications.
	 * 
	 * @param os
	 *            The output stream -- probably a socket.getOutputStream()
	 *            method.
	 * @exception IOException
	 *                An exception with this instance. Might happen if the
	 *                socket's output stream has been closed prematurely or if
	 *                the client has timed-out.
	 */
	protected void sendHeader(OutputStream os) throws IOException {
		StringBuffer sBuf = new StringBuffer(512);
		sBuf.append("HTTP/1.1 200 OK\r\n");
		sBuf.append("Host: localhost\r\n");
		sBuf.append("Connection: close\r\n");
		sBuf.append("Server: SAS HTTP Content Server\r\n");
		sBuf.append("Content-Type: " + _mimeType + "\r\n");
		// The length is the byte count of _content, the same bytes sendContent writes. The empty
		// line that follows ends the header block.
		sBuf.append("Content-Length: " + getContent().length + "\r\n\r\n");

		println("Sending header:\n" + sBuf);
		// The header is plain ASCII, so the default charset does not change its bytes.
		os.write(sBuf.toString().getBytes());
		showStatus(RB.getStringResource(RB_KEY, "headerSent.txt"));
	}

	/**
	 * Sends the _content and flushes the byte stream.
	 * 
	 * @param os
	 *            The output stream -- probably a socket.getOutputStream()
	 *            method.
	 * @exception IOException
	 *                An exception with this instance. Might happen if the
	 *                socket's output stream has been closed prematurely or if
	 *                the client has timed-out.
	 */
	protected void sendContent(OutputStream os) throws IOException {
		println(RB.getStringResource(RB_KEY, "sendingContent.txt"));
		// Write failures are only logged here and not rethrown, so the caller goes on as if the
		// content had been sent.
		try {
			os.write(getContent());
			os.flush();

		}

		catch (Exception e) {
			printStackTrace(e);
		}

		println("..." + RB.getStringResource(RB_KEY, "contentSent.txt") + ".");
		showStatus(RB.getStringResource(RB_KEY, "contentSent.txt"));
	}

	/**
	 * Waits until the full request comes in by monitoring CrLf CrLf from the
	 * incoming stream, which is itself preceded by a RequestLine and a series
	 * of Headers.
	 * 
	 * @param is
	 *            The input stream.
	 * @result Returns true if there was a full CrLf CrLf, else returns false
	 *         (the stream ended before the full request came).
	 * @exception IOException
	 *                An exception with this instance. Might happen if the
	 *                socket's input stream has been closed prematurely or if
	 *                the client has timed-out.
	 */
	private static boolean waitForEndOfRequest(InputStream is) throws IOException {
		// Only the request line and headers are consumed. Any request body is never read before
		// the response is written.
		PushbackInputStream pbis = new PushbackInputStream(is);

		// Note that LF LF is valid by HTTP rules, but we're ignoring that.
		int c;
		// A counter of consecutive CR LF pairs: any byte other than CR resets it, and the second
		// pair in a row ends the request. For "GET / HTTP/1.1\r\nHost: x\r\n\r\n" it goes 1, back
		// to 0 at 'H', then 1 and 2.
		for (int i = 0; true;) {
			c = pbis.read();
			if (c == '\r') {
				if ((c = pbis.read()) == '\n') {
					if (++i == 2) {
						return true; // saw CrLf CrLf
					}
				} else if (c == -1) { // saw end of stream
					return false;
				} else {
					// A CR followed by something other than LF pushes that byte back and leaves
					// the count alone, so "\r\n\r\r\n" still ends the request.
					pbis.unread(c);
				}
			} else if (c == -1) { // saw end of stream
				return false;
			} else {
				i = 0;
			}
		}
	}

	/**
	 * Returns if the specified path corresponds to a file.
	 * 
	 * @param path
	 *            The path to check.
	 * @return True if the path refers to a file.
	 */
	protected boolean pathExists(String path) {
		try {
			if (_verbose)
				System.err.println("Path: " + path);
			// Null, empty, missing, a directory, or any exception such as a SecurityException all
			// count as not found.
			if (path != null) {
				if (path.length() == 0)
					path = null;

				else {
					File f = new File(path);
					if (!f.exists() || !f.isFile()) {
						path = null;
					}
				}
			}
		} catch (Exception e) {
			path = null;
		}
		if (_verbose)
			System.err.println("Path exists? " + (path != null));
		return (path != null);
	}

	/**
	 * Sets the status in the containing Applet (if any).
	 * 
	 * @param status
	 *            The text to set in the status.
	 */
	public void showStatus(String status) {
		// The status is shown only inside an applet. The yield still happens every time.
		if (_isInApplet)
			((Applet) GlobalInfoTable.getObject()).showStatus(status);

		Thread.yield();
	}

	protected void readInputStream(Socket s) {
		try {
			// read in the input stream
			InputStream is = new BufferedInputStream(s.getInputStream());
			byte[] buf = new byte[1024];
			int nread = 0, r = 0;

			// This reads only bytes already available, at most 1024, and never blocks waiting for
			// more.
			while (nread < buf.length && is.available() > 0) {
				r = is.read(buf, nread, buf.length - nread);
				nread += r;
			}
			System.out.flush();
			println("***** server received *****");
			println(new String(buf, 0, nread));
			println("***** end *****");
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * Prints the specified string to the local verbose output window (if
	 * verbose mode is on). The output is collected in a
	 * <CODE>StringBuffer</CODE> whose whole text is shown in the textarea. It
	 * creates the dialog and the gui if they do not yet exist.
	 * 
	 * @param s
	 *            A string to print to the local screen.
	 * @see #setVerbose
	 */
	protected void println(String s) {
		if (!_verbose)
			return;

		// The dialog is built once per instance, on the first verbose line. After that the whole
		// accumulated text replaces the text area's contents each call.
		if (_printBuf == null) {
			_printBuf = new StringBuffer(1024);
			final Frame f = new Frame();
			_printDialog = new Dialog(f, "ContentServer2 verbose output");
			_printDialog.setLayout(new BorderLayout());
			_printText = new TextArea(25, 80);
			_printDialog.add(_printText, BorderLayout.CENTER);
			_printDialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					_printDialog.dispose();
					f.dispose();
				}
			});
			_printDialog.pack();
			_printDialog.setVisible(true);
		}

		_printBuf.append(s);
		_printBuf.append("\n");
		_printText.setText(_printBuf.toString());
	}

	/**
	 * Prints the stack trace of the specified error to the local verbose output
	 * stream (if there is one).
	 * 
	 * @param t
	 *            The error to print.
	 * @see #println
	 * @see #setVerbose
	 */
	protected void printStackTrace(Throwable t) {
		if (!_verbose)
			return;
		StringWriter buf = new StringWriter();
		t.printStackTrace(new PrintWriter(buf));
		println(buf.toString());
	}

}
