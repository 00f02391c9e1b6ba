// Stand-in for the feedback SDK's agent: no feedback service, so its setup and sync calls do nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
    public FeedbackAgent(Context context) {
    }

    public void c() {
    }

    public void i() {
    }

    public void j() {
    }

    public void n() {
    }
}
