/*
 * Runs file operations with raised rights by writing them as a shell script and asking a local
 * helper service to execute it. Each public operation builds a few shell lines with its paths
 * passed through quote and hands them to executeCommand. executeCommand overwrites cmd.sh in the
 * app's private files directory, then socketClient sends that script's absolute path to up to
 * three local sockets in a fixed order, stopping at the first that reports success. The returned
 * boolean only reflects the helper's reply; the commands' own output is never read.
 */
package com.lenovo.themecenter.util;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class RootExecUtils {
    private static final String TAG = "RootExecUtils";

    private static final String CMD_FILE_NAME = "cmd.sh";

    /**
     * Must name the directory that openFileOutput writes into for this app, because the helper
     * receives this path, not the script's content.
     */
    private static final String CMD_PATH = "/data/data/com.lenovo.themecenter/files/";

    /**
     * Reads the first helper's binary reply: bytes 0–3 hold the result as a big-endian int, bytes
     * 4–7 an error number, and the bytes from 8 up to mReadCount a message.
     */
    private static class ResponseResult {
        private byte[] mRespBuff = null;

        private int mReadCount = 0;

        public static final int SUCCESS = 1;

        public static final int FAIL = 0;

        ResponseResult(byte[] respBuff, int readCount) {
            mRespBuff = respBuff;
            mReadCount = readCount;
        }

        /**
         * Builds the int highest byte first: for bytes 00 00 01 02 the shifts 24, 16, 8, 0 give
         * 256 + 2 = 258. The & 0xFF keeps a byte such as 0xFF from sign-extending to -1 before the
         * shift.
         */
        private int byteArrayToInt(byte[] b, int offset) {
            int value = 0;
            for (int i = 0; i < 4; i++) {
                int shift = (4 - 1 - i) * 8;
                value += (b[i + offset] & 0x000000FF) << shift;
            }
            return value;
        }

        /**
         * The length checks use the array, not mReadCount; socketClient passes a fresh 512-byte
         * array, so a reply of fewer than four bytes is decoded with its missing bytes as zero
         * instead of returning -1.
         */
        int getResult() {
            if (mRespBuff == null || mRespBuff.length < 4) {
                return -1;
            }
            return byteArrayToInt(mRespBuff, 0);
        }

        int getErrNo() {
            if (mRespBuff == null || mRespBuff.length < 8) {
                return -1;
            }
            return byteArrayToInt(mRespBuff, 4);
        }

        String getErrMsg() {
            String ret = "";
            if (mRespBuff == null || mRespBuff.length < 8) {
                return ret;
            }
            // A reply shorter than 8 bytes, or a read count of -1, gives a negative length here
            // and throws; in socketClient that lands in the catch and moves on to the next socket.
            ret = new String(mRespBuff, 8, mReadCount - 8);
            return ret;
        }
    }

    /**
     * The script must be fully written and closed before socketClient runs, since the helper reads
     * cmd.sh from disk; MODE_PRIVATE truncates the file, so each call replaces the last script
     * rather than appending.
     */
    public static boolean executeCommand(Context mCtx, String command) {

        FileOutputStream fos = null;
        try {
            fos = mCtx.openFileOutput(CMD_FILE_NAME, Context.MODE_PRIVATE);
            // A failed write is logged and the helper is not asked to run cmd.sh.
            fos.write(command.getBytes());
        } catch (Exception e) {
            Log.d(TAG, "fos fail = " + e.toString());
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d(TAG, "fos  closed fail = " + e.toString());
                }
            }
        }

        return socketClient(CMD_PATH + CMD_FILE_NAME);
    }

    public static boolean socketClient(String cmd) {
        return socketClient(cmd, TAG);
    }

    /**
     * Single-quotes a value for the shell so spaces and metacharacters stay literal; each embedded
     * quote becomes '\'' (close, escaped quote, reopen), so it's turns into 'it'\''s'. A null
     * argument becomes the text null.
     */
    private static String quote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    public static boolean copyFile(Context mCtx, String strSrcFile, String strDstFile) {
        String command = "";
        // cat with a redirect copies only the bytes; unlike the cp -p in moveFile, the source's
        // mode is not carried over.
        command += "cat " + quote(strSrcFile) + " " + "> " + quote(strDstFile) + "\n";
        Log.d(TAG, "copyFile command " + command);
        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);
        return result;

    }

    public static boolean moveFile(Context mCtx, String strSrcFile, String strDstFile) {
        String command = "";
        // cp -p keeps mode and timestamps, -r lets the same call move whole directories, and the
        // source is removed on the next line.
        command += "cp -rfp " + quote(strSrcFile) + "   " + quote(strDstFile) + "\n";
        command += "rm -rf " + quote(strSrcFile) + "\n";
        // Files get 666; a+X then gives directories back their search bit, so they stay open.
        command += "chmod -R a=rw,a+X " + quote(strDstFile) + "\n";

        Log.d(TAG, "movefile command " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);
        return result;

    }

    public static boolean delPkgRes(Context mCtx, String strDstPath) {
        String targetFile = "/data/local/theme" + File.separator + strDstPath;
        return delFile(mCtx, targetFile);
    }

    public static boolean delFile(Context mCtx, String strDstPath) {
        String command = "";
        command += "rm -rf " + quote(strDstPath) + "\n";

        Log.d(TAG, "delFile command = " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);

        return result;
    }

    /**
     * mkdir -p creates any missing parents, but only the theme root and the final directory are
     * set to 777; intermediate directories keep the mode mkdir gave them.
     */
    public static boolean makeDir(Context mCtx, String strDstPath) {
        String targetDir = "/data/local/theme" + File.separator + strDstPath;

        String command = "";
        command += "mkdir -p " + quote(targetDir) + "\n";
        command += "chmod 777 " + "/data/local/theme" + "\n";
        command += "chmod 777 " + quote(targetDir) + "\n";

        Log.d(TAG, "mkdir command = " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);

        return result;
    }

    /**
     * Unlike the two-argument form, the directory goes under theme_new, and the first chmod
     * targets strDstParentDir exactly as passed; it is not derived from targetDir.
     */
    public static boolean makeDir(Context mCtx, String strDstParentDir, String strDstPath) {
        String targetDir = "/data/local/theme_new" + File.separator + strDstPath;

        String command = "";
        command += "mkdir -p " + quote(targetDir) + "\n";
        command += "chmod 777 " + quote(strDstParentDir) + "\n";
        command += "chmod 777 " + quote(targetDir) + "\n";

        Log.d(TAG, "mkdir command = " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);

        return result;
    }


    /**
     * ln -s takes the link target first and the link name second, so src is where the new link
     * appears, in the fixed package directory, and it points at the file in pkg's directory.
     */
    public static boolean makeLinkFileForLewea(Context mCtx, String pkg, String targetfile) {
        String targetDir = "/data/local/theme" + File.separator + pkg + File.separator + targetfile;

        String src = "/data/local/theme/com.lenovo.lewea" + File.separator + targetfile;

        String command = "";
        command += "ln -s " + quote(targetDir) + "  " + quote(src) + "\n";

        Log.d(TAG, "make a link command = " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);

        return result;
    }

    /**
     * Same link layout as makeLinkFileForLewea, with the link placed in a different fixed package
     * directory.
     */
    public static boolean makeLinkFileForLauncherIconExt(Context mCtx, String pkg, String targetfile) {
        String targetDir = "/data/local/theme" + File.separator + pkg + File.separator + targetfile;

        String src = "/data/local/theme/com.lenovo.launcher.launcherextend" + File.separator
                + targetfile;

        String command = "";
        command += "ln -s " + quote(targetDir) + "  " + quote(src) + "\n";

        Log.d(TAG, "make a link command = " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);

        return result;
    }

    /**
     * The recursive 666 also applies to directories and clears their search bit, unlike the a+X
     * used in moveFile.
     */
    public static boolean changeMode(Context mCtx, String strDstPath) {
        String command = "";
        command += "chmod -R 666 " + quote(strDstPath) + "\n";

        Log.d(TAG, "mkdir command = " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);

        return result;
    }

    /**
     * strMode is quoted like a path, so it must be a single chmod mode word such as 755 or u+x;
     * the change is not recursive.
     */
    public static boolean changeMode(Context mCtx, String strDstPath, String strMode) {
        String command = "";
        command += "chmod " + quote(strMode) + " " + quote(strDstPath) + "\n";

        Log.d(TAG, "mkdir command = " + command);

        boolean result = RootExecUtils.executeCommand(mCtx, command);
        Log.d(TAG, "result = " + result);

        return result;
    }

    /**
     * Sends the command to the root helper sockets in turn, falling back to the next one on failure.
     */
    @SuppressWarnings("deprecation")
    public static boolean socketClient(String cmd, String tag) {
        // success stays false unless a helper's reply says otherwise, and its value on leaving the
        // chain is the method's result.
        boolean success = false;
        BufferedReader br = null;
        PrintWriter writer = null;
        DataInputStream din = null;
        LocalSocket lsocket = null;
        LocalSocketAddress sockaddr;

        try {
            Log.d(tag, "begin socketClient,LocalSocketAddress 1[lms]");

            byte[] pktbuff = new byte[512];
            // A LocalSocketAddress built from a name alone uses the abstract namespace, so each
            // name is one a helper service binds, not a filesystem path.
            sockaddr = new LocalSocketAddress("supercmdlocalsocket");
            lsocket = new LocalSocket();
            lsocket.connect(sockaddr);
            writer = new PrintWriter(lsocket.getOutputStream(), true);
            din = new DataInputStream(lsocket.getInputStream());
            writer.write(cmd);
            writer.flush();

            // One read of at most 512 bytes is taken as the whole reply; a longer reply is cut
            // off.
            int read_count = din.read(pktbuff);
            final ResponseResult rr = new ResponseResult(pktbuff, read_count);
            Log.v(tag, "read_count =" + read_count);
            Log.v(tag, "result=" + rr.getResult());
            Log.v(tag, "error=" + rr.getErrNo());
            Log.v(tag, "msg=" + rr.getErrMsg());
            if (rr.getResult() == ResponseResult.SUCCESS) {
                success = true;
            } else {
                // Throwing on any result other than SUCCESS sends a failure reply through the same
                // catch as a connect or read error, so both fall back to the next socket.
                throw new Exception();
            }
            Log.d(tag, "LocalSocketAddress 1[lms] res,success=" + success);

            if (lsocket != null) {
                lsocket.close();
                lsocket = null;
            }

        } catch (Exception e1) {

            Log.e(tag, "LocalSocketAddress 1[lms] error message=" + e1.toString());

            try {
                Log.d(tag, "begin socketClient,LocalSocketAddress 2[font root]");

                // The second and third helpers use a text protocol: one reply line, which must
                // start with success.
                sockaddr = new LocalSocketAddress("font_root");
                lsocket = new LocalSocket();
                lsocket.connect(sockaddr);
                writer = new PrintWriter(lsocket.getOutputStream(), true);
                br = new BufferedReader(new InputStreamReader(lsocket.getInputStream()));
                String line;
                writer.write(cmd);
                writer.flush();
                line = br.readLine();
                // readLine returns null when the helper closes without sending a line, and that
                // counts as failure.
                if (line != null && line.startsWith("success")) {
                    success = true;
                } else {
                    success = false;
                }
                if (writer != null) {
                    writer.close();
                    writer = null;
                }
                if (br != null) {
                    br.close();
                    br = null;
                }
                if (lsocket != null) {
                    lsocket.close();
                    lsocket = null;
                }
                Log.d(tag, "LocalSocketAddress 2[font root] res,success=" + success);
                if (!success) {
                    throw new Exception();
                }
            } catch (Exception e2) {
                Log.e(tag, "LocalSocketAddress 2[font root] error message=" + e2.toString());
                // If closing the first socket threw after a successful reply, success arrives here
                // still true; resetting it makes the result depend on the third helper alone.
                success = false;
                try {
                    Log.d(tag, "begin socketClient,LocalSocketAddress 3[nac]");
                    sockaddr = new LocalSocketAddress("nac_server");
                    lsocket = new LocalSocket();
                    lsocket.connect(sockaddr);
                    writer = new PrintWriter(lsocket.getOutputStream(), true);
                    br = new BufferedReader(new InputStreamReader(lsocket.getInputStream()));
                    String line;
                    writer.write(cmd);
                    writer.flush();
                    line = br.readLine();
                    if (line != null && line.startsWith("success")) {
                        success = true;
                    }
                    if (writer != null) {
                        writer.close();
                        writer = null;
                    }
                    if (br != null) {
                        br.close();
                        br = null;
                    }
                    if (lsocket != null) {
                        lsocket.close();
                        lsocket = null;
                    }
                    Log.d(tag, "LocalSocketAddress 3[nac] res,success=" + success);
                } catch (Exception e3) {
                    // Any error with the last helper, including a failed connect, ends the chain
                    // with false.
                    success = false;
                    Log.e(tag, "LocalSocketAddress 3[nac] error message=" + e3.toString());
                }
            }

        }
        Log.d(tag, "success=" + success);
        return success;
    }

}
