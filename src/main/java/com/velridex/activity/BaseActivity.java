package com.velridex.activity;

import android.app.Activity;

//各标签页界面的基类
public class BaseActivity extends Activity {
}
