package com.selvinia.resortapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * AppCompat base that holds the ORMLite helper from onCreate until onDestroy. The helper class is
 * the type argument H given by the subclass.
 */
public abstract class OrmLiteAppCompactActivity<H extends OrmLiteSqliteOpenHelper> extends AppCompatActivity
{
    private H helper;
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Taken before super.onCreate, so fragments restored there can already use it.
        if (helper == null)
        {
            helper = OpenHelperManager.getHelper(this, getHelperClass());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (helper != null)
        {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
        destroyed = true;
    }

    public H getHelper()
    {
        if (helper == null)
        {
            throw new IllegalStateException(destroyed ? "The helper was released in onDestroy" : "The helper is not available before onCreate");
        }
        return helper;
    }

    @SuppressWarnings("unchecked")
    private Class<H> getHelperClass()
    {
        Class<?> current = getClass();
        while (current != null && current != OrmLiteAppCompactActivity.class)
        {
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == OrmLiteAppCompactActivity.class)
            {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (argument instanceof Class)
                {
                    return (Class<H>) argument;
                }
                break;
            }
            current = current.getSuperclass();
        }
        throw new IllegalStateException("No helper class given as type argument of " + getClass().getName());
    }
}
