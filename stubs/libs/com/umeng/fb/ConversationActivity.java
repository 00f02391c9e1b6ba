// Stand-in for the feedback SDK's conversation screen: a plain activity; no feedback is sent.
package com.umeng.fb;

import android.app.Activity;

public class ConversationActivity extends Activity {
}
