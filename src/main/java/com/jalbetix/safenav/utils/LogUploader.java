/*
 * Runs one background thread that sends the warning log file to a logging server in snippets of
 * about 10 KB, each ending at a line break. Each pass checks for bytes past startOffset and reads
 * a snippet. It POSTs that snippet as a URL-encoded form, together with an environment summary and
 * recent upload errors. When the server accepts it, startOffset moves forward and the file is
 * rewritten without the sent bytes. After a failure the wait doubles up to ten minutes, while
 * wakeUploader restarts that backoff and ends a wait shortly after being called.
 * startWarningsUpload must run first, and every file access holds the shared static lock object.
 */
package com.jalbetix.safenav.utils;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.utils.net.CommonRequestPack;
import com.jalbetix.safenav.utils.net.ICommunicator;
import com.jalbetix.safenav.utils.net.RequestMethod;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs uploader
 */
public class LogUploader implements Runnable {

    /**
     * Cap for retryTimeoutSec, which doubles before each attempt: 5 becomes 10, 20, 40, 80, 160,
     * 320, then 600 and stays there.
     */
    private static final int MAX_RETRY_TIME_SEC = 60 * 10; // 10 min
    private static final int MIN_RETRY_TIME_SEC = 10;
    /**
     * Once this many bytes are collected the reader keeps going to the next '\n' or end of file,
     * so a snippet can exceed this by the rest of one line.
     */
    private static final int SINGLE_SNIPPET_SIZE = 10000; // 10K - maximal size of a single uploaded snippet

    /**
     * Set once by startWarningsUpload together with theThread; wakeUploader does nothing while it
     * is null.
     */
    private static LogUploader uploader; 
    private static Thread theThread; 
    
    protected Context context;
    protected ICommunicator communicator;
    /**
     * Cleared before every read and set together only when the read returned bytes, so a null
     * snippet means there is nothing to send this pass.
     */
    protected byte[] lastLogFileSnippet;
    protected long lastFileSize;
    
    /**
     * Used only for the timestamp that opens getEnvInfo's line.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    
    /**
     * Set by doWakeUp and cleared by the next attempt; every access is inside synchronized (this),
     * the same monitor the worker waits on.
     */
    private boolean recentWakeUp;
    
    /**
     * Seconds to wait after a failed attempt; it is doubled before each attempt, so the first
     * failure after a reset waits 10 seconds.
     */
    private long retryTimeoutSec = 5;
    
    /**
     * Bytes at the head of the warning log already accepted by the server but not yet cut from the
     * file; goes back to 0 once the file is rewritten or deleted.
     */
    private int startOffset = 0;
    
    // counters
    private int counterStartUploadCurrentSnippet;
    /**
     * Attempts on the current snippet (reset on success), all attempts, and accepted snippets; all
     * three are reported in getEnvInfo.
     */
    private int counterStartUploadTotal;
    private int counterOkUploadTotal;
    
    /**
     * Single static monitor held around every read, rewrite and delete of the log files;
     * getLockObject lets code outside this class hold the same lock.
     */
    private static Object lockObject = new Object();
    
    protected static String newLine = "\n";
    
    
    /**
     * A separate instance from MemoryLoggerHelper.getLogger(); it gathers errors from upload
     * attempts so they travel with the next snippet, and is cleared after an accepted upload.
     */
    protected static MemoryLoggerHelper mlog = new MemoryLoggerHelper();
    
    public static Object getLockObject() {
        return lockObject;
    }
    
    private LogUploader(Context acontext, ICommunicator acommunicator) {
        this.context = acontext;
        this.communicator = acommunicator;
    }

    /**
     * Starts warnings upload thread
     * @param acontext
     * @param acommunicator
     */
    public synchronized static void startWarningsUpload(Context acontext, ICommunicator acommunicator) {
        // Only the first call creates the worker; later calls, even with another context or
        // communicator, are ignored.
        if (theThread == null) {
            /* start uploader */
            uploader = new LogUploader(acontext, acommunicator);
            theThread = new Thread(uploader, "LogUploader");
            theThread.start();
        }
    }

    /**
     * Allows to skip waiting time 
     */
    public synchronized static void wakeUploader() {
        if (uploader != null) {
            long wakeTimeout = U.randomInt(2000) + 2000; // 2 - 4 sec to skip going to sleep again
            // doWakeUp takes the uploader's monitor, which the worker releases while it waits, so
            // the notify reaches it after the delay.
            U.postToUIThreadDelayed(new RunnableX() { 
                                        @Override
                                        public void runx() {
                                            uploader.doWakeUp();
                                        }
                                    }, wakeTimeout);            
        }
    }
    

    /**
     * If the worker is busy rather than waiting, notify has no effect, but the flag still restarts
     * the backoff at the next attempt, or, when it arrives after that attempt cleared it, skips
     * the post-failure wait.
     */
    private void doWakeUp() {
        synchronized (this) {
            this.recentWakeUp = true;
            this.notify();
        }
    }
    

    @Override
    public void run() {
        L.registerThread("upwrn ");
        
        // Each pass sends at most one snippet; any Throwable is recorded in mlog and the loop
        // carries on, so the thread never ends.
        while (true) {
            try {
                 boolean wasSingleUploadSuccessfull = false;

                 /* do single upload */
                 if (hasLogsForUpload()) {
                     wasSingleUploadSuccessfull = doSingleUpload(); 
                 }
                 
                 /* go to sleep */ 
                 synchronized (this) {
                     // Rechecked after the attempt. With no logs, wait until woken. With logs left
                     // after a failure, wait retryTimeoutSec, unless a wake-up came during the
                     // attempt. With logs left after a success, loop straight on to the next snippet.
                     boolean hasMoreLogs1 = hasLogsForUpload();
                     if (!hasMoreLogs1) {
                         this.wait();
                     }
                     else if (!wasSingleUploadSuccessfull && !recentWakeUp) {
                         this.wait(retryTimeoutSec * 1000);
                     }
                 }

                 
            } catch (Throwable x) {
                L.warn("duw74", x);
                mlog.warn("duw74", x);
            }
        }
    }
    

    /**
     * Returns false when the check throws, which sends the worker into an untimed wait until a
     * wake-up.
     */
    private boolean hasLogsForUpload() {
        boolean hasLogsForUpload = false;
        try {
            synchronized (LogUploader.getLockObject()) {
                hasLogsForUpload = hasLogsForUploadImpl();
            }
        } catch (Throwable x) {
            L.warn("x in hasLogsForUpload", x);
            mlog.warn("hlfu38 - x" + x);            
        }
        return hasLogsForUpload;
    }


    private boolean hasLogsForUploadImpl() throws Exception {
        boolean hasLogsForUpload = false;
        String fileName = FileLoggerHelper.getWarnLogFileName();
        if (fileName != null) {
            File f = new File(fileName);
            if (f.exists()) {
                long size = f.length();
                // Everything has been sent but not trimmed, or the file is empty: e.g. size 25000
                // with startOffset 25000 deletes the file and restarts the offset.
                if (size == startOffset) {
                    f.delete();
                    size = 0;
                    startOffset = 0;
                }
                // True only for unsent bytes, e.g. size 25000 with startOffset 10000.
                if (size > 0 && size > startOffset) {
                    hasLogsForUpload = true;
                }
            }
        }
        
        return hasLogsForUpload;
    }


    private boolean doSingleUpload() {
        boolean wasSingleUploadSuccessfull = false;

        readLogSnippetFromFile(startOffset); 
        // Null means the file was missing, unreadable or had nothing past the offset; no request
        // is made and the pass counts as a failure.
        boolean wasReadOk = (lastLogFileSnippet == null) ? false : true;
        
        if (wasReadOk) {
            wasSingleUploadSuccessfull = uploadCurrentSnippetToServer();
        }
        
        return wasSingleUploadSuccessfull; 
    }


    /**
     * Reads log snippet from file (SINGLE_SNIPPET_SIZE max, starts from startOffset position)
     * @param offset
     */
    private void readLogSnippetFromFile(int offset) {
        try {
            synchronized (LogUploader.getLockObject()) {
                // Cleared first so a throw during the read leaves no stale snippet from the
                // previous pass.
                lastFileSize = 0;
                lastLogFileSnippet = null;
                
                readLogSnippetFromFileImpl(offset);
            }
        } catch (Throwable x) {
            L.warn("x in readLogSnippetFromFile - x: " + U.shortenExString(x));
            mlog.warn("rlp71 - x: " + U.shortenExString(x));            
        }        
    }


    private void readLogSnippetFromFileImpl(int offset) throws Exception {
        String fileName = FileLoggerHelper.getWarnLogFileName();
        if (fileName != null) {
            File f = new File(fileName);
            if (f.exists()) {
                // Taken before reading; it becomes lastFileSize and the "of N" total in the trim
                // note.
                long size = f.length(); 

                InputStream is = null;
                
                byte[] data = new byte[1024]; 
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                
                int bytesLeft = SINGLE_SNIPPET_SIZE;
                try {
                    is = new BufferedInputStream(new FileInputStream(f));
                    is.skip(offset);
                    
                    while (true) {
                        // read returns -1 at end of file, which ends the loop; a read may return
                        // fewer than 1024 bytes.
                        int len = is.read(data);
                        if (len <= 0) {
                            break;
                        }
                        
                        // write maximum available bytes from given buffer first 
                        //  (less than %bytesLeft%, or full buffer if filesize is bigger)
                        int endOfBufferIndex = Math.min(len, bytesLeft);

                        if (endOfBufferIndex > 0) {
                            bos.write(data, 0, endOfBufferIndex);
                            bytesLeft -= endOfBufferIndex;
                        }

                        // Worked example: after nine full reads bytesLeft is 784; the tenth writes
                        // 784 bytes, leaving 0, and this branch copies from index 784 through the
                        // first '\n'. With no '\n' the whole rest is copied and reading goes on,
                        // later buffers passing only through this branch.
                        if (endOfBufferIndex < len) {
                            // continue to read first line to \n sign

                            int endOfLineFoundIndex = len - 1; 
                            boolean endOfLineFound = false;
                            
                            for (int i=endOfBufferIndex; i<len; i++) {
                                byte n = data[i];
                                if (n == '\n') {
                                    endOfLineFoundIndex = i; 
                                    endOfLineFound = true;
                                    break;
                                }
                            }
                            
                            // Copies endOfBufferIndex through endOfLineFoundIndex inclusive: up to
                            // the line end, or the rest of the buffer.
                            bos.write(data, endOfBufferIndex, endOfLineFoundIndex + 1 - endOfBufferIndex);

                            if (endOfLineFound) {
                                break;
                            }
                        }
                    }
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (Throwable x) {}
                    }
                }
                
                byte[] res = bos.toByteArray();
                // An empty result leaves both fields cleared.
                if (res.length != 0) {
                    lastFileSize = size;
                    lastLogFileSnippet = res;
                }
            }
        }
    }


    /**
     * Uploads prepared lastLogFileSnippet to server
     * @return
     */
    private boolean uploadCurrentSnippetToServer() {
        String errorMessage; 
        boolean uploadSucceeded = false;
        
        // Timed around the whole attempt, request included, for the "[time: ...]" part.
        long startTime = SystemClock.elapsedRealtime();
        try {
            errorMessage = uploadCurrentSnippetToServerImpl();
        } catch (Throwable x) {
            // XXXX, here and in the rejection message, is a placeholder filled in below.
            errorMessage = "zzucs83 XXXX - x: " + U.shortenExString(x);
        }
        
        if (errorMessage != null) {
            try {
                long endTime = SystemClock.elapsedRealtime();
                // E.g. a third attempt taking 1500 ms gives "[3] [time: 1500]".
                String stringToReplace = "[" + counterStartUploadCurrentSnippet + "] [time: " + 
                                         (endTime - startTime) + 
                                         "]";
                errorMessage = errorMessage.replace("XXXX", stringToReplace);
            } catch (Throwable x) {
                errorMessage = "xxx: "  + x + " / " + errorMessage;
            }
            
            // Attempts 6, 12, 18 and so on clear the buffer before this error is added, so it
            // holds only errors since the last multiple of six.
            if (counterStartUploadCurrentSnippet % 6 == 0) {
                // keep only recent errors in the buffer
                mlog.resetBuffer();
            }
            mlog.warn(errorMessage);
            uploadSucceeded = false;
        }
        else {
            uploadSucceeded = true;
        }
        
        return uploadSucceeded; 
        
    }
    
    
    /**
     * 
     * @return null on success, error message on failure 
     * @throws Exception 
     */
    private String uploadCurrentSnippetToServerImpl() throws Exception {

        // A pending wake-up sets the backoff back to 5, which the doubling below turns into 10.
        synchronized (this) {
            if (recentWakeUp) {
                recentWakeUp = false;
                retryTimeoutSec = 5;
            }
        }
        
        counterStartUploadCurrentSnippet++;
        counterStartUploadTotal++;
        
        // Doubled before the request, so getEnvInfo reports the wait that follows if this attempt
        // fails.
        retryTimeoutSec *= 2;
        if (retryTimeoutSec > MAX_RETRY_TIME_SEC) {
            retryTimeoutSec = MAX_RETRY_TIME_SEC;
        }

        byte[] chunkBuf = lastLogFileSnippet;
        long totalSize = lastFileSize;
        
        String info = "N/A";
        try {
            // If decoding throws, info stays "N/A" and the snippet text is not included.
            info = new String(chunkBuf, "UTF-8");
        } catch (Throwable x) {
            mlog.warn("x in new String(chunkBuf - x: " + U.shortenExString(x));            
        }
        
        // Note: chunkBuf.length may be less than "LogUploader.SINGLE_SNIPPET_SIZE" if it's the end of the file,
        // so (startOffset + chunkBuf.length - 1) is the index of the last byte that was read in this snippet  
        
        if (startOffset > 0 || chunkBuf.length != totalSize) { // if trimmed (between some bytes or something left)...
            // Worked example: startOffset 10000, a 10050-byte snippet and a 25000-byte file give
            // "trimmed (10000 - 20049 of 25000, left: 4950 bytes) ...".
            int endOffset = startOffset + chunkBuf.length - 1;
            long left = totalSize - endOffset - 1; 
            info += "  ... trimmed (" + 
                    startOffset + 
                    " - " + 
                    endOffset + 
                    " of " + 
                    totalSize + 
                    ", " + 
                    "left: " + left + 
                    " bytes" +
                    ")" + 
                    " ..." + 
                    newLine;
        }
        
        String locallog = mlog.getBuffer();
        if (locallog.length() > 0) {
            String debugDef = newLine + "    [* debug buf *]";
            // Marks every line of the buffered upload errors so they stand apart from the log
            // text.
            locallog = locallog.replace(newLine, debugDef);
            info += " upload errors: " + debugDef + locallog;
        }
        
        String appInstallToken = "N/A";
        
        String einfo = getEnvInfo(); 
        
        // Every value goes through urlEncode, so the body is plain ASCII and getBytes gives one
        // byte per character.
        String data = "einfo=" +
                        urlEncode(einfo) + 
                        "&" + 
                        "winfo=" +
                        urlEncode(info) + 
                        "&" + 
                        "productCode=" + urlEncode(DevConstants.env_app_code) +
                        "&" + 
                        "version=" + urlEncode(DevConstants.env_app_version) +
                        "&" + 
                        "build=" + urlEncode(DevConstants.env_app_build) +
                        "&" + 
                        "appInstallToken=" + urlEncode(appInstallToken);

        byte[] databuf = data.getBytes();

        String url = "https://logs.example/wa/"; 
        // The body's byte length is appended to the path, e.g. a 1234-byte body gives a path
        // ending in "/1234".
        url += databuf.length;

        CommonRequestPack pack = new CommonRequestPack(url, RequestMethod.POST);
        pack.postData = databuf; 

        pack.responseIsText = true;
        pack.ownServerProtocol = true;
        
        pack.internalWarningsUpload = true;

        communicator.doProcessRequest(pack, false);

        // upload ok if pack.tmpWasWrapperRemoved is true, otherwise return error message
        boolean wasAccepted = pack.tmpWasWrapperRemoved;
        
        String errorMessage = null;
        if (!wasAccepted) {
            // The response content sits between "content]" and "[" so empty content still shows.
            errorMessage = "zzmwsh38 XXXX - " +
                            "content]" + pack.content + "["; 
        } else {
            retryTimeoutSec = 5;
            counterStartUploadCurrentSnippet = 0;
            counterOkUploadTotal++;
            
            mlog.resetBuffer();
            // startOffset moves past the sent bytes before trimming, so if the rewrite fails the
            // next read still starts after them and they are not sent again.
            startOffset += chunkBuf.length;

            // A completed rewrite also sets startOffset back to 0.
            trimLogFile(); 
        }
        
        return errorMessage; 
    }
    

    /**
     * Removes uploaded lines from the beginning of the file
     */
    private void trimLogFile() {
        try {
            synchronized (LogUploader.getLockObject()) {
                trimLogFileImpl();
            }
        } catch (Throwable x) {
            // Adding "" turns a null message into "null" so indexOf cannot throw; a full disk gets
            // its own tag.
            if (("" + x.getMessage()).indexOf("No space left on device") != -1) {
                mlog.warn("a11tlf51 - x: " + U.shortenExString(x));            
            }
            else {
                mlog.warn("a22tlf51 - x: " + U.shortenExString(x));
            }
        }
    }


    private void trimLogFileImpl() throws Exception {
        int offset = startOffset;
        
        String fileName = FileLoggerHelper.getWarnLogFileName();
        if (fileName != null) {
            
            // E.g. "warn.log" becomes "warn_tmp.log"; every ".log" in the path is replaced.
            String fileNameTmp = fileName.replace(".log", "_tmp.log");

            File f = new File(fileName);
            File ftmp = new File(fileNameTmp);

            if (f.exists()) {
                ftmp.delete();

                InputStream is = null;
                OutputStream os = null; 
                
                byte[] data = new byte[SINGLE_SNIPPET_SIZE]; 
                
                try {
                    is = new BufferedInputStream(new FileInputStream(f));
                    is.skip(offset);

                    os = new FileOutputStream(ftmp);
                    
                    while (true) {
                        int len = is.read(data);
                        if (len <= 0) {
                            break;
                        }
                        
                        // Copies everything past the offset into the temp file, 10000 bytes at a
                        // time.
                        os.write(data, 0, len);
                    }

                    // Reached only after the copy finishes without throwing; if the copy throws,
                    // the original file and startOffset stay as they were.
                    f.delete();
                    ftmp.renameTo(f);
                    startOffset = 0; 
                }
                finally {
                    if (is != null) {
                        try {
                            is.close();
                        }
                        catch (Throwable x) {}
                    }
                    if (os != null) {
                        try {
                            os.close();
                        }
                        catch (Throwable x) {}
                    }
                }
            }
        }
    }


    /**
     * Builds env info for sending to server
     * @return
     */
    public String getEnvInfo() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        String networkOperator;
        
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = tm.getNetworkOperatorName();
        }
        catch (Throwable x) {
            networkOperator = "x: " + x; 
        }
        
        
        String diskSpaceFree;
        try {
            // A null file name makes the File constructor throw, and that lands in the catch like
            // any other error, as a failing telephony lookup does above.
            File warnFile = new File(FileLoggerHelper.getWarnLogFileName());
            diskSpaceFree = "" + warnFile.getFreeSpace();
        }
        catch (Throwable x) {
            diskSpaceFree = "x: " + x;
        }
        

        StringBuffer sb = new StringBuffer();
        sb.append("["); 
        sb.append(dateFormat.format(new Date(System.currentTimeMillis())));
        sb.append("] "); 
        sb.append("App: ");
        sb.append(DevConstants.env_app_code);
        sb.append(", version: ");
        sb.append(DevConstants.env_app_version);
        sb.append(", OS: ");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append("/");
        sb.append(android.os.Build.VERSION.SDK_INT);
        sb.append(", device: ");
        sb.append(android.os.Build.MANUFACTURER);
        sb.append("/");
        sb.append(android.os.Build.BRAND);        
        sb.append("/");
        sb.append(android.os.Build.PRODUCT);        
        sb.append("/");
        sb.append(android.os.Build.MODEL);        
        sb.append("/");
        sb.append(android.os.Build.CPU_ABI);        
        sb.append("/");
        sb.append(android.os.Build.DEVICE);        
        sb.append(", networkOperator: ");
        sb.append(networkOperator);
        sb.append(", screen: ");
        sb.append(context.getResources().getString(R.string.ui_config_screen_density));
        sb.append("/");
        sb.append(context.getResources().getString(R.string.ui_config_screen_size));
        sb.append("/");
        sb.append(context.getResources().getString(R.string.ui_config_screen_aspect_ratio));
        
        sb.append("/");
        sb.append(display.getWidth());
        sb.append("x");
        sb.append(display.getHeight());
        sb.append(", density: ");
        sb.append(metrics.densityDpi);                          // 160 for DPI_MEDIUM, 240 for DPI_HIGH, 120 for DPI_LOW.
        sb.append("/");
        sb.append(metrics.density);
        sb.append("/");
        sb.append(metrics.scaledDensity);
        sb.append("/");
        sb.append(metrics.widthPixels);
        sb.append("x");
        sb.append(metrics.heightPixels);
        sb.append(", server: ");
        sb.append(DevConstants.env_server_name);
        sb.append(", free mem: ");
        sb.append(Runtime.getRuntime().freeMemory());
        sb.append(", disk space: ");
        sb.append(diskSpaceFree);
        sb.append(", upload: ");
        // Number of the upload being tried, one past the accepted count; the first attempt on the
        // first snippet ends "upload: 1, attempt: 1 / 1, next attempt: after 10 sec".
        sb.append(counterOkUploadTotal+1);
        sb.append(", attempt: ");
        sb.append(counterStartUploadCurrentSnippet);
        sb.append(" / ");
        sb.append(counterStartUploadTotal);
        sb.append(", next attempt: after " + retryTimeoutSec);
        sb.append(" sec");

        String info = sb.toString();
        return info; 
    }
    

    /**
     * UTF-8 is always present on Java, so the catch is not expected to run; if it did, the
     * unchecked throw would end the attempt and be recorded as an upload error.
     */
    protected String urlEncode(String st) {
        try {
            return URLEncoder.encode(st, "UTF-8");
        }
        catch (UnsupportedEncodingException x) {
            mlog.warn("UnsupportedEncodingException in urlEncode - x: " + U.shortenExString(x));
            throw new RuntimeException("UnsupportedEncodingException");
        }
    }

    
    /* --------------------------- static */

    /**
     * Deletes log files
     */
    public static void deleteLogFiles() {
        // Deletes both the warning and the common log file under the shared lock; any error is
        // swallowed.
        try {
            synchronized (LogUploader.getLockObject()) {
                deleteLogFilesImpl();
            }
        } catch (Throwable x) {
        }        
    }

    
    private static void deleteLogFilesImpl() throws Exception {
        
        String fileName = FileLoggerHelper.getWarnLogFileName();
        if (fileName != null) {
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
        }

        fileName = FileLoggerHelper.getCommonLogFileName();
        if (fileName != null) {
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
        }

    }
    
}
