package com.lorromex.stransapp.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the screens: BaseActivity's members, with the content view each screen names in
 * getLayoutId set before the screen's own onCreate goes on.
 */
public abstract class BaseActivityManager extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after BaseActivity's onCreate and before the subclass's own code, so a subclass can
        // look up views right after super.onCreate.
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    /** Starts cls with the bundle as its extras. */
    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(intentFor(cls, bundle));
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(intentFor(cls, bundle), requestCode);
    }

    private Intent intentFor(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle gives an intent with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
