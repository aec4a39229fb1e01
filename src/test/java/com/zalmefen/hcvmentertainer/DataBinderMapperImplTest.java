package com.zalmefen.hcvmentertainer;

import static org.junit.Assert.assertEquals;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data binding runtime finds the app's mapper and the library mapper it brings in. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void runtimeMergesTheAppMapperAndItsDependency() {
        // BR id 0 is named only by the base adapters mapper that the app's mapper depends on.
        assertEquals("_all", DataBindingUtil.convertBrIdToString(0));
    }
}
