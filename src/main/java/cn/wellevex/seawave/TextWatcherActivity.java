/*
 * Shows a text file, given as the intent's data URI, in a scrolling TextView and decodes it as
 * GBK. The file is read on every onStart. The number key 2 closes the screen and the number key 1
 * scrolls to the bottom.
 */
package cn.wellevex.seawave;

import android.app.Activity;
import android.com.seawave.R;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.wellevex.classes.Logs;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class TextWatcherActivity extends Activity {
    private ScrollView mScrollView;
    private TextView mTextView;
    String tag="TextWatcherActivity";
    private static String TAG = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiStatInterface.recordCountEvent("界面", "日志查看");

        setContentView(R.layout.activity_textwatcher);

        mTextView = (TextView)findViewById(R.id.textwatchertxt);
        mScrollView = (ScrollView)findViewById(R.id.txtwatchscoll);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs in onStart, the text is read again each time the activity becomes
        // visible.
        Uri uri = getIntent().getData();
        String msg = null;
        try {
            msg = readTxt(uri);
        }catch (IOException e){
            msg = "打开txt文件异常";
            Logs.addLog(TAG+":opentxtfile", e);
        }
        mTextView.setText(msg);
    }

    private String readTxt(Uri uri) throws IOException{
        InputStream inputStream = getContentResolver().openInputStream(uri);

        // GBK is forced whatever the file's real encoding is. Charset.forName throws if the
        // charset is unsupported.
        BufferedReader bufferedReader =new BufferedReader(new InputStreamReader(inputStream, Charset.forName("GBK")));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        try {
            // readLine drops line terminators and one "\n" is added back per line, so "a\r\nb"
            // becomes "a\nb\n".
            while ((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } finally {
            // Closing the reader closes the file's stream too, after a read error as well.
            bufferedReader.close();
        }
        String text = stringBuilder.toString();
        if (text.length() > 15000){
        }else {
        }
        return text;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_2:
                    finish();
                    break;
                case KeyEvent.KEYCODE_1:
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
            }
        }catch(Exception e){
            Logs.addLog(tag,e);
        }
        // The key is always passed on to super, so default handling such as Back still happens.
        return super.onKeyDown(keyCode,event);
    }
}
