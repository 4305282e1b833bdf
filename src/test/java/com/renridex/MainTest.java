/*
 * Checks, under Robolectric, the application class and the SQLite helper without any screen. It
 * checks that the manifest's application is Main with a tracker and an empty fragment list, that
 * opening the database creates the eight expected tables, and that the bulk inserts split each
 * "=="-separated record into columns that read back by id. Parse is reset after every test.
 */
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
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void resetParse() {
        // Parse state is reset so that it does not carry into the next test, which starts the
        // Application again.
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
        // Opening the database makes the helper create it; sqlite_master then lists every table by
        // name.
        Cursor c = new RenridexDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        Set<String> tables = new HashSet<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        // Only presence is checked, so extra tables do not fail the test.
        for (String t : new String[]{"restaurante", "sucursal", "carrito", "producto_carrito", "favorito", "ciudad", "bigCiudad", "temporal"}) {
            assertTrue(t, tables.contains(t));
        }
    }

    @Test
    public void bulkInsertsPutEachValueInItsColumn() {
        RenridexDbHelper db = new RenridexDbHelper(RuntimeEnvironment.getApplication());
        // Fields sit at fixed positions separated by "=="; here the fourth, "l.png", is the logo
        // and the sixth, '70', is the default branch, as the assert reads them back.
        db.insertMultiplesRestaurantes(List.of("7=='Arepas'=='arepas'=='l.png'=='p.png'=='70'=='1'"));
        db.insertMultiplesSucursales(List.of("70=='Centro'=='centro'=='Calle 1'=='Norte'=='555'=='CO'=='4.6'=='-74.1'==7"
                + "=='1'=='p.png'=='i.png'=='1'=='2000'=='0'=='9000'=='30'"));
        assertEquals("l.png 70", db.informacionRestaurante("7").getLogo() + " " + db.informacionRestaurante("7").getSucursaldef());
        Model.Sucursal s = db.sucursalPorId("70");
        // The branch record holds only restaurant id 7, yet getRestaurante gives "Arepas", which
        // only the restaurant inserted first holds; the phone is field 6 and the delivery field
        // 15.
        assertEquals("Calle 1 555 2000 Arepas", s.getDireccion() + " " + s.getTelefono() + " " + s.getDelivery() + " " + s.getRestaurante());
    }
}
