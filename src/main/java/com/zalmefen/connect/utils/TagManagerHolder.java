/*
 * Keeps the last ContainerHolder passed to setContainerHolder in a static field; it is null until
 * then.
 */
package com.zalmefen.connect.utils;

import com.google.android.gms.tagmanager.ContainerHolder;

public class TagManagerHolder {

    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder c)
    {
        containerHolder = c;
    }

}
