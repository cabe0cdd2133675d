package com.selvinia.resortapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.ParameterizedType;

/**
 * AppCompat base that holds the ORMLite helper from onCreate until onDestroy. The helper class is
 * the type argument H given by the subclass.
 */
public abstract class OrmLiteAppCompactActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity {

    private H helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, so fragments restored there can already use it.
        helper = OpenHelperManager.getHelper(this, getHelperClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        helper = null;
    }

    public H getHelper() {
        return helper;
    }

    @SuppressWarnings("unchecked")
    private Class<H> getHelperClass() {
        Class<?> subclass = getClass();
        while (subclass.getSuperclass() != OrmLiteAppCompactActivity.class) {
            subclass = subclass.getSuperclass();
        }
        return (Class<H>) ((ParameterizedType) subclass.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
