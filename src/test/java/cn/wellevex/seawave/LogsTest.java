/*
 * Tests of Logs.addLog, which appends lines to a per-day file under CloudTide/log in the GBK
 * charset with CRLF line ends. An admin can read that file through settings' log viewer. The
 * second test puts a directory, then a plain file, where the log file and folder should be, and
 * requires addLog to return each time.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.com.seawave.R;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

public class LogsTest extends AppRun {
    // each exception through Logs.addLog is appended in GBK to today's CloudTide/log file; the admin's log viewer shows it
    @Test
    public void exceptionAppendedToDailyFileAndShownInViewer() throws Exception {
        operator("isadmin", "1");
        MainActivity main = startApp();
        // The file name is today's date as yyyy-MM-dd with .txt.
        File file = new File(StaticClass.getSdCardPath(app) + "CloudTide/log/"
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        Logs.addLog("LogsTest", new IllegalStateException("潮位读取失败"));
        Logs.addLog("LogsTest", new IllegalStateException("第二条日志"));
        List<String> mine = new ArrayList<String>();
        // The file is decoded as GBK and split on CRLF, and only this test's flag lines are kept.
        for (String line : new String(Files.readAllBytes(file.toPath()), Charset.forName("GBK")).split("\r\n")) {
            if (line.contains(";flag:LogsTest;")) mine.add(line);
        }
        assertEquals(2, mine.size());
        // Each line holds the time, the flag, a content part with the version, the exception's
        // message and a stack trace naming the caller.
        assertTrue(mine.get(0).matches("time:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;flag:LogsTest;content=error Version:1.0 1 .*"
                + "Exception:潮位读取失败 .*LogsTest.*"));
        assertTrue(mine.get(1).contains("Exception:第二条日志 "));

        // The viewer is reached from the fourth tab, through settings and then its log button.
        main.findViewById(R.id.layout_tab4).performClick();
        pump(500);
        main.findViewById(R.id.menu_setting).performClick();
        SettingActivity setting = (SettingActivity) follow(main, 3000);
        setting.findViewById(R.id.btn_log).performClick();
        TextWatcherActivity viewer = (TextWatcherActivity) follow(setting, 3000);
        String shown = ((TextView) viewer.findViewById(R.id.textwatchertxt)).getText().toString();
        assertTrue(shown.contains("Exception:潮位读取失败 "));
        assertTrue(shown.contains("Exception:第二条日志 "));
    }

    // a log file that can't be written, or a log folder that can't be listed, ends addLog (no endless retry)
    @Test
    public void unwritableLogEndsAddLog() throws Exception {
        // No activity is started here, so both static contexts are set directly.
        Logs.mContext = app;
        StaticClass.mContext = app;
        File dir = new File(StaticClass.getSdCardPath(app) + "CloudTide/log/");
        File today = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
        today.delete();
        // A directory at the log file's path makes the write fail.
        assertTrue(today.mkdirs());
        Logs.addLog("LogsTest", new IllegalStateException("写不进去"));
        // The log folder is swapped for a plain file so it can't be listed; it must still be a
        // file after addLog returns.
        assertTrue(today.delete() && dir.delete() && dir.createNewFile());
        Logs.addLog("LogsTest", new IllegalStateException("列不出来"));
        assertTrue(dir.isFile());
    }
}
