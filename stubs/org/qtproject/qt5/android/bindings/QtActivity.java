// Stand-in for Qt's QtActivity, which on a device loads the app's Qt libraries; no registry serves it.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity
{
}
