package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Persistencia.RenridexDbHelper;

import android.database.Cursor;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    @Test
    public void applicationStartsAsTheManifestDeclaresIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Main);
        assertNotNull(Main.getmTracker());
        assertEquals(0, Main.getLsFragments().size());
    }

    @Test
    public void dbHelperCreatesItsTables() {
        Cursor c = new RenridexDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        Set<String> tables = new HashSet<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String t : new String[]{"restaurante", "sucursal", "carrito", "producto_carrito", "favorito", "ciudad", "bigCiudad", "temporal"}) {
            assertTrue(t, tables.contains(t));
        }
    }
}
