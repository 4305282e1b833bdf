/*
 * Keeps the app's local SQLite store: it declares the schema for catalog data (categories,
 * restaurants, branches, products, extras, options), session data (user, addresses, orders,
 * favorites) and a cart spread over five tables, then wraps inserts, lookups and updates that map
 * rows to model objects. Each method takes its own connection from the helper and most close it
 * before returning. The cart is filled in steps: buscarProducto copies a catalog product into
 * producto_carrito, buscarProductoId returns that new row id, buscarOpcion copies chosen options
 * tagged with it, and link rows in carrito_producto_carrito hold one row per unit. The calculo
 * methods then price the cart from those link rows, adding charges for options chosen beyond their
 * included count. Any version change drops and rebuilds every table except the user and address
 * tables, so cached data is refetched afterwards.
 */
package Persistencia;

import Model.BigCiudad;
import Model.Categoria;
import Model.Ciudad;
import Model.Detalle;
import Model.Extra;
import Model.Favorito;
import Model.Opcion;
import Model.Pedido;
import Model.Producto;
import Model.Restaurante;
import Model.Sucursal;
import Model.SucursalFormaPago;
import Model.Temporal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Base de Datos para usar SQLITE.
 */
public class RenridexDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 21;
    /**
     * File name handed to SQLiteOpenHelper; together with the version above it decides whether
     * onCreate, onUpgrade or onDowngrade runs when the first connection is opened.
     */
    public static final String DATABASE_NAME = "Renridex.db";
    private static final String TEXT_TYPE = "TEXT";
    private static final String INT_TYPE = "INTEGER";
    private static final String UNIQUE = "UNIQUE";
    private static final String COMMA_SEP = ",";

    /**
     * Cart header. insertCarrito always writes id 1 and every cart join filters on c.id=1, so the
     * table is expected to hold exactly that one row.
     */
    public static final String SQL_CREATE_CARRITO = "CREATE TABLE carrito (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT)";

    /**
     * Snapshot of a product put in the cart: id_producto keeps the catalog id, while the
     * autoincrement id is the per-add key that opcion_carrito.idProductoCarrito and
     * carrito_producto_carrito.producto_carrito refer to.
     */
    public static final String SQL_CREATE_PRODUCTO_CARRITO = "CREATE TABLE producto_carrito (id INTEGER PRIMARY KEY AUTOINCREMENT,id_producto INTEGER,nombre TEXT,valor TEXT)";

    /**
     * Link rows, one per unit: an empty-string opcion_carrito marks the product line itself, and a
     * non-empty value holds the id of one option unit. The pricing methods count these rows, so a
     * quantity of three means three rows.
     */
    public static final String SQL_CREATE_CARRITO_PRODUCTO_CARRITO = "CREATE TABLE carrito_producto_carrito (id INTEGER PRIMARY KEY AUTOINCREMENT,producto_carrito TEXT,carrito TEXT,opcion_carrito TEXT,sucursal TEXT)";

    /**
     * Copies of catalog extras made by buscarExtra; the id column takes the catalog id_extra, so
     * the same extra can be copied in only once until the cart is rebuilt.
     */
    public static final String SQL_CREATE_EXTRA_CARRITO = "CREATE TABLE extra_carrito (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,min TEXT,max TEXT,inc TEXT,show TEXT)";

    /**
     * Options copied into the cart. idExtra receives the option id (see insertOpcionCarrito) and
     * idProductoCarrito the producto_carrito row; included and price_extra are later parsed as
     * integers when extra charges are computed.
     */
    public static final String SQL_CREATE_OPCION_CARRITO = "CREATE TABLE opcion_carrito (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,idProductoCarrito TEXT,idExtra TEXT,price_add TEXT,price_extra TEXT,included TEXT,defaultTxt TEXT,extra TEXT, FOREIGN KEY(extra) REFERENCES extra_carrito(id))";

    /**
     * Branch of a restaurant; restaurante holds restaurante.id and is used for joins and counts.
     * descuento is parsed with Integer.parseInt in sucursalPorId, and abierto is rewritten by
     * updateEstatusSucursal.
     */
    public static final String SQL_CREATE_SUCURSAL = "CREATE TABLE sucursal (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,picture TEXT,icon TEXT,direccion TEXT,telefono TEXT,ciudad TEXT,pais TEXT,delivery TEXT,distrito TEXT,abierto TEXT,latitud TEXT,longitud TEXT,restaurante TEXT,descuento TEXT,minimo TEXT,tiempo_entrega TEXT, FOREIGN KEY(restaurante) REFERENCES restaurante(id))";

    /**
     * Many-to-many link between branches and products; every menu query joins through it, so a
     * product without a row here never shows in any branch menu.
     */
    public static final String SQL_CREATE_SUCURSAL_PRODUCTO = "CREATE TABLE sucursal_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,producto TEXT,sucursal TEXT)";

    /**
     * Payment methods per branch, keyed in practice by the (id_sucursal, id_tpago) pair that
     * insertSucursalFormaPago checks before inserting.
     */
    public static final String SQL_CREATE_SUCURSAL_FORMA_PAGO = "CREATE TABLE sucursal_forma_pago (id INTEGER PRIMARY KEY AUTOINCREMENT,id_sucursal INTEGER,id_tpago INTEGER,tpago TEXT,icono TEXT)";

    /**
     * Link between a restaurant category (categoria_restaurante.id) and a restaurant id;
     * listaRestaurantes walks it from category to restaurants.
     */
    public static final String SQL_CREATE_CATEGORIARES_RESTAURANTE = "CREATE TABLE categoriares_restaurante (id INTEGER PRIMARY KEY AUTOINCREMENT,categoriares TEXT,restaurante TEXT)";

    /**
     * The key's declared type contains TEXT, so SQLite gives it text affinity and, unlike the
     * INTEGER keys elsewhere, it is not a rowid alias: every option id must be supplied by the
     * caller.
     */
    public static final String SQL_CREATE_OPCION = "CREATE TABLE opcion (id_opcion TEXT_TYPE PRIMARY KEY ,nombre TEXT,price_add TEXT,price_extra TEXT,included TEXT,defaultTxt TEXT,extra TEXT, FOREIGN KEY(extra) REFERENCES extra(id_extra))";

    /**
     * Catalog extra groups; opcion.extra and extra_producto.extra both refer to id_extra, which
     * callers supply explicitly through insertExtra.
     */
    public static final String SQL_CREATE_EXTRA = "CREATE TABLE extra (id_extra INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,min TEXT,max TEXT,inc TEXT,show TEXT)";

    /**
     * Catalog products; categoria_producto holds the category id that the menu queries group by.
     */
    public static final String SQL_CREATE_PRODUCTO = "CREATE TABLE producto (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,valor TEXT,descripcion TEXT,categoria_producto TEXT, FOREIGN KEY(categoria_producto) REFERENCES categoria_producto(id))";

    public static final String SQL_CREATE_CATEGORIA_PRODUCTO = "CREATE TABLE categoria_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT )";

    /**
     * The UNIQUE name makes insertCategoriares throw on a repeated name, which is why
     * existCategoryRes exists to test first; it also means name lookups return at most one id.
     */
    public static final String SQL_CREATE_CATEGORIARES = "CREATE TABLE categoria_restaurante (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT UNIQUE)";

    /**
     * isnew is stored as 1 or 0; readers turn it back into a boolean by comparing with 1.
     */
    public static final String SQL_CREATE_RESTAURANTE = "CREATE TABLE restaurante (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,isnew INTEGER,sucursaldef TEXT,picture TEXT,abierto TEXT,logo TEXT)";

    /**
     * Larger areas that group cities; ciudad.idArea holds one of these ids.
     */
    public static final String SQL_CREATE_BIGCIUDAD = "CREATE TABLE bigCiudad (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT)";

    /**
     * Holds banner pictures; getBannerbuscar reads only the first row returned.
     */
    public static final String SQL_CREATE_BANNERBUSCAR = "CREATE TABLE bannerbuscar (id INTEGER PRIMARY KEY AUTOINCREMENT,picture TEXT)";

    public static final String SQL_CREATE_CIUDAD = "CREATE TABLE ciudad (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,idArea INTEGER)";

    /**
     * Scratch quantities keyed by identificador, with no uniqueness; updateTemporal and
     * deleteTemporal act on every row sharing the key.
     */
    public static final String SQL_CREATE_TEMPORAL = "CREATE TABLE temporal (id  INTEGER PRIMARY KEY AUTOINCREMENT ,cantidad TEXT,identificador TEXT)";

    /**
     * Saved delivery addresses; updateDireccion rewrites one by its id, and only deletes and
     * cerrarSesion drop the table, so addresses survive version upgrades.
     */
    public static final String SQL_CREATE_DIRECCION = "CREATE TABLE direccion (id INTEGER PRIMARY KEY AUTOINCREMENT,barrio TEXT,ciudad TEXT,direcciontext TEXT,telefono TEXT,idciudad TEXT,referencia TEXT,celular TEXT,usuario TEXT, FOREIGN KEY(usuario) REFERENCES usuario(usuario))";

    /**
     * Favourite restaurants; rest holds the restaurant id and insertFavorito deletes by it first,
     * so that path keeps at most one row per restaurant.
     */
    public static final String SQL_CREATE_FAVORITO = "CREATE TABLE favorito (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,slug TEXT,logo TEXT,rest TEXT ) ";

    /**
     * Lines of a past order; pedido holds pedido.id and detallePedido filters on it.
     */
    public static final String SQL_CREATE_DETALLE_PEDIDO = "CREATE TABLE detalle_pedido (id INTEGER PRIMARY KEY AUTOINCREMENT,nombre TEXT,cantidad TEXT,precio TEXT,pedido TEXT ) ";

    public static final String SQL_CREATE_PEDIDO = "CREATE TABLE pedido (id INTEGER PRIMARY KEY AUTOINCREMENT,status TEXT,fecha TEXT,total TEXT,rest_slug TEXT,rest_url TEXT,is_favorite TEXT,delivery TEXT,discount TEXT,rest TEXT ) ";

    /**
     * The signed-in user; email is UNIQUE, so a second insertUsuario with the same address throws.
     * Kept across upgrades and dropped only by deletes and cerrarSesion.
     */
    public static final String SQL_CREATE_USUARIO = "CREATE TABLE usuario (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,lastname TEXT,email TEXT UNIQUE,foto TEXT,token_a TEXT,token_b TEXT,direccion TEXT,session TEXT ) ";

    public static final String SQL_CREATE_CATEGORIA = "CREATE TABLE categoria (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,picture TEXT )";

    /**
     * Subcategories, each pointing at a categoria row through parent; listasubCategorias groups
     * them per category.
     */
    public static final String SQL_CREATE_SUBCATEGORIA = "CREATE TABLE subcategoria (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,slug TEXT,icon TEXT,parent INTEGER, FOREIGN KEY(parent) REFERENCES categoria(id))";

    /**
     * Static texts and links; each getter below reads one column from the first row returned.
     */
    public static final String SQL_CREATE_ABOUT = "CREATE TABLE about (id INTEGER PRIMARY KEY AUTOINCREMENT,media TEXT,terms TEXT,facebook TEXT,about TEXT,twitter TEXT,instagram TEXT,google TEXT,how TEXT,faq TEXT,rs TEXT,contact TEXT,priv TEXT ) ";

    public static final String SQL_CREATE_EXTRA_PRODUCTO = "CREATE TABLE extra_producto (id INTEGER PRIMARY KEY AUTOINCREMENT,extra TEXT,producto TEXT)";

    public static final String SQL_CREATE_EXTRA_OPCION = "CREATE TABLE extra_opcion (id INTEGER PRIMARY KEY AUTOINCREMENT,extra TEXT,opcion TEXT)";


    /**
     * Drop statements use IF EXISTS so they succeed on a database where a table was never created
     * or was already dropped by another path.
     */
    public static final String SQL_DELETE_CATEGORIA =
            "DROP TABLE IF EXISTS categoria";

    public static final String SQL_DELETE_SUBCATEGORIA =
            "DROP TABLE IF EXISTS subcategoria";

    public static final String SQL_DELETE_RESTAURANTE =
            "DROP TABLE IF EXISTS restaurante";

    public static final String SQL_DELETE_BIGCIUDAD =
            "DROP TABLE IF EXISTS bigCiudad";

    public static final String SQL_DELETE_CIUDAD =
            "DROP TABLE IF EXISTS ciudad";

    public static final String SQL_DELETE_BANNERBUSCAR =
            "DROP TABLE IF EXISTS bannerbuscar";

    public static final String SQL_DELETE_ABOUT =
            "DROP TABLE IF EXISTS about";

    public static final String SQL_DELETE_CARRITO =
            "DROP TABLE IF EXISTS carrito";

    public static final String SQL_DELETE_TEMPORAL =
            "DROP TABLE IF EXISTS temporal";

    public static final String SQL_DELETE_SUCURSAL =
            "DROP TABLE IF EXISTS sucursal";

    public static final String SQL_DELETE_SUCURSAL_PRODUCTO =
            "DROP TABLE IF EXISTS sucursal_producto";

    public static final String SQL_DELETE_SUCURSAL_FORMA_PAGO =
            "DROP TABLE IF EXISTS sucursal_forma_pago";

    public static final String SQL_DELETE_CARRITO_PRODUCTO_CARRITO =
            "DROP TABLE IF EXISTS carrito_producto_carrito";

    public static final String SQL_DELETE_PRODUCTO_CARRITO =
            "DROP TABLE IF EXISTS producto_carrito";

    public static final String SQL_DELETE_CATEGORIARES =
            "DROP TABLE IF EXISTS categoria_restaurante";

    public static final String SQL_DELETE_CATEGORIARES_RESTAURANTE =
            "DROP TABLE IF EXISTS categoriares_restaurante";

    public static final String SQL_DELETE_EXTRA =
            "DROP TABLE IF EXISTS extra";

    public static final String SQL_DELETE_EXTRA_CARRITO =
            "DROP TABLE IF EXISTS extra_carrito";

    public static final String SQL_DELETE_CATEGORIA_PRODUCTO =
            "DROP TABLE IF EXISTS categoria_producto";

    public static final String SQL_DELETE_OPCION =
            "DROP TABLE IF EXISTS opcion";

    public static final String SQL_DELETE_OPCION_CARRITO =
            "DROP TABLE IF EXISTS opcion_carrito";

    public static final String SQL_DELETE_PRODUCTO =
            "DROP TABLE IF EXISTS producto";

    public static final String SQL_DELETE_USER =
            "DROP TABLE IF EXISTS usuario";

    public static final String SQL_DELETE_DIRECCION =
            "DROP TABLE IF EXISTS direccion";

    public static final String SQL_DELETE_FAVORITO =
            "DROP TABLE IF EXISTS favorito";

    public static final String SQL_DELETE_PEDIDO =
            "DROP TABLE IF EXISTS pedido";

    public static final String SQL_DELETE_DETALLE_PEDIDO =
            "DROP TABLE IF EXISTS detalle_pedido";

    public static final String SQL_DELETE_EXTRA_PRODUCTO =
            "DROP TABLE IF EXISTS extra_producto";

    public static final String SQL_DELETE_EXTRA_OPCION =
            "DROP TABLE IF EXISTS extra_opcion";

    /**
     * The null argument selects the default cursor factory; the file is opened or created only on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public RenridexDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file is new, and creates all 29 tables defined above. SQLite
     * accepts FOREIGN KEY clauses naming tables not yet created, so the creation order is not
     * constrained by them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_USUARIO);
        db.execSQL(SQL_CREATE_CATEGORIA);
        db.execSQL(SQL_CREATE_SUBCATEGORIA);
        db.execSQL(SQL_CREATE_ABOUT);
        db.execSQL(SQL_CREATE_BANNERBUSCAR);
        db.execSQL(SQL_CREATE_RESTAURANTE);
        db.execSQL(SQL_CREATE_SUCURSAL);
        db.execSQL(SQL_CREATE_CATEGORIARES);
        db.execSQL(SQL_CREATE_CATEGORIARES_RESTAURANTE);
        db.execSQL(SQL_CREATE_CATEGORIA_PRODUCTO);
        db.execSQL(SQL_CREATE_PRODUCTO);
        db.execSQL(SQL_CREATE_EXTRA);
        db.execSQL(SQL_CREATE_OPCION);
        db.execSQL(SQL_CREATE_SUCURSAL_PRODUCTO);
        db.execSQL(SQL_CREATE_SUCURSAL_FORMA_PAGO);
        db.execSQL(SQL_CREATE_DIRECCION);
        db.execSQL(SQL_CREATE_PEDIDO);
        db.execSQL(SQL_CREATE_DETALLE_PEDIDO);
        db.execSQL(SQL_CREATE_FAVORITO);
        db.execSQL(SQL_CREATE_CARRITO);
        db.execSQL(SQL_CREATE_PRODUCTO_CARRITO);
        db.execSQL(SQL_CREATE_CARRITO_PRODUCTO_CARRITO);
        db.execSQL(SQL_CREATE_EXTRA_CARRITO);
        db.execSQL(SQL_CREATE_OPCION_CARRITO);
        db.execSQL(SQL_CREATE_TEMPORAL);
        db.execSQL(SQL_CREATE_CIUDAD);
        db.execSQL(SQL_CREATE_BIGCIUDAD);
        db.execSQL(SQL_CREATE_EXTRA_PRODUCTO);
        db.execSQL(SQL_CREATE_EXTRA_OPCION);
    }

    /**
     * Ignores both version numbers: drops every table except usuario and direccion and recreates
     * the same set, so login and addresses survive any version change while catalog, cart, orders
     * and favourites come back empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_CATEGORIA);
        db.execSQL(SQL_DELETE_SUBCATEGORIA);
        db.execSQL(SQL_DELETE_ABOUT);
        db.execSQL(SQL_DELETE_BANNERBUSCAR);
        db.execSQL(SQL_DELETE_RESTAURANTE);
        db.execSQL(SQL_DELETE_SUCURSAL);
        db.execSQL(SQL_DELETE_CATEGORIARES);
        db.execSQL(SQL_DELETE_CATEGORIARES_RESTAURANTE);
        db.execSQL(SQL_DELETE_CATEGORIA_PRODUCTO);
        db.execSQL(SQL_DELETE_PRODUCTO);
        db.execSQL(SQL_DELETE_EXTRA);
        db.execSQL(SQL_DELETE_OPCION);
        db.execSQL(SQL_DELETE_SUCURSAL_PRODUCTO);
        db.execSQL(SQL_DELETE_SUCURSAL_FORMA_PAGO);
        db.execSQL(SQL_DELETE_PEDIDO);
        db.execSQL(SQL_DELETE_DETALLE_PEDIDO);
        db.execSQL(SQL_DELETE_FAVORITO);
        db.execSQL(SQL_DELETE_CARRITO);
        db.execSQL(SQL_DELETE_PRODUCTO_CARRITO);
        db.execSQL(SQL_DELETE_CARRITO_PRODUCTO_CARRITO);
        db.execSQL(SQL_DELETE_EXTRA_CARRITO);
        db.execSQL(SQL_DELETE_OPCION_CARRITO);
        db.execSQL(SQL_DELETE_TEMPORAL);
        db.execSQL(SQL_DELETE_CIUDAD);
        db.execSQL(SQL_DELETE_BIGCIUDAD);
        db.execSQL(SQL_DELETE_EXTRA_PRODUCTO);
        db.execSQL(SQL_DELETE_EXTRA_OPCION);
        db.execSQL(SQL_CREATE_CATEGORIA);
        db.execSQL(SQL_CREATE_SUBCATEGORIA);
        db.execSQL(SQL_CREATE_ABOUT);
        db.execSQL(SQL_CREATE_BANNERBUSCAR);
        db.execSQL(SQL_CREATE_RESTAURANTE);
        db.execSQL(SQL_CREATE_SUCURSAL);
        db.execSQL(SQL_CREATE_CATEGORIARES);
        db.execSQL(SQL_CREATE_CATEGORIARES_RESTAURANTE);
        db.execSQL(SQL_CREATE_CATEGORIA_PRODUCTO);
        db.execSQL(SQL_CREATE_PRODUCTO);
        db.execSQL(SQL_CREATE_EXTRA);
        db.execSQL(SQL_CREATE_OPCION);
        db.execSQL(SQL_CREATE_SUCURSAL_PRODUCTO);
        db.execSQL(SQL_CREATE_SUCURSAL_FORMA_PAGO);
        db.execSQL(SQL_CREATE_PEDIDO);
        db.execSQL(SQL_CREATE_DETALLE_PEDIDO);
        db.execSQL(SQL_CREATE_FAVORITO);
        db.execSQL(SQL_CREATE_CARRITO);
        db.execSQL(SQL_CREATE_PRODUCTO_CARRITO);
        db.execSQL(SQL_CREATE_CARRITO_PRODUCTO_CARRITO);
        db.execSQL(SQL_CREATE_EXTRA_CARRITO);
        db.execSQL(SQL_CREATE_OPCION_CARRITO);
        db.execSQL(SQL_CREATE_TEMPORAL);
        db.execSQL(SQL_CREATE_CIUDAD);
        db.execSQL(SQL_CREATE_BIGCIUDAD);
        db.execSQL(SQL_CREATE_EXTRA_PRODUCTO);
        db.execSQL(SQL_CREATE_EXTRA_OPCION);
    }

    /**
     * Drops every table, user and address included, and creates none; SQLiteOpenHelper calls
     * onCreate only for a file whose version is still zero, so these tables stay absent until
     * something runs the create statements again.
     */
    public void deletes(SQLiteDatabase db) {
        db.execSQL(SQL_DELETE_TEMPORAL);
        db.execSQL(SQL_DELETE_USER);
        db.execSQL(SQL_DELETE_ABOUT);
        db.execSQL(SQL_DELETE_CATEGORIA);
        db.execSQL(SQL_DELETE_SUBCATEGORIA);
        db.execSQL(SQL_DELETE_BANNERBUSCAR);
        db.execSQL(SQL_DELETE_RESTAURANTE);
        db.execSQL(SQL_DELETE_SUCURSAL);
        db.execSQL(SQL_DELETE_CATEGORIARES);
        db.execSQL(SQL_DELETE_CATEGORIARES_RESTAURANTE);
        db.execSQL(SQL_DELETE_CATEGORIA_PRODUCTO);
        db.execSQL(SQL_DELETE_PRODUCTO);
        db.execSQL(SQL_DELETE_EXTRA);
        db.execSQL(SQL_DELETE_OPCION);
        db.execSQL(SQL_DELETE_SUCURSAL_PRODUCTO);
        db.execSQL(SQL_DELETE_SUCURSAL_FORMA_PAGO);
        db.execSQL(SQL_DELETE_DIRECCION);
        db.execSQL(SQL_DELETE_PEDIDO);
        db.execSQL(SQL_DELETE_DETALLE_PEDIDO);
        db.execSQL(SQL_DELETE_FAVORITO);
        db.execSQL(SQL_DELETE_CARRITO);
        db.execSQL(SQL_DELETE_PRODUCTO_CARRITO);
        db.execSQL(SQL_DELETE_CARRITO_PRODUCTO_CARRITO);
        db.execSQL(SQL_DELETE_EXTRA_CARRITO);
        db.execSQL(SQL_DELETE_OPCION_CARRITO);
        db.execSQL(SQL_DELETE_CIUDAD);
        db.execSQL(SQL_DELETE_BIGCIUDAD);
        db.execSQL(SQL_DELETE_EXTRA_PRODUCTO);
        db.execSQL(SQL_DELETE_EXTRA_OPCION);
    }

    /**
     * Routes downgrades through the same drop-and-recreate path; the default SQLiteOpenHelper
     * behaviour on a lower version is to throw, so this lets an older build open a newer file.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Returns the row count of usuario as text, for example "0" when nobody is signed in or "1"
     * after insertUsuario. COUNT always yields exactly one row, so the loop body runs once.
     */
    public String existeUser() {
        String id = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  COUNT(id ) FROM usuario";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                id = c.getString(0);
            } while (c.moveToNext());

            c.close();
        } else
            c.close();

        return id;

    }

    /**
     * Inserts one restaurant with a caller-supplied id; insertOrThrow raises SQLException if that
     * id already exists, and a null isnew throws NullPointerException when the Boolean is unboxed
     * for the test.
     */
    public void insertRestaurante(String id, String nombre, String slug, Boolean isnew, String picture, String logo, String sucursaldef, String abierto) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", nombre);
        values.put("slug", slug);
        if (isnew)
            values.put("isnew", 1);
        else
            values.put("isnew", 0);
        values.put("logo", logo);
        values.put("picture", picture);
        values.put("sucursaldef", sucursaldef);
        values.put("abierto", abierto);

        db.insertOrThrow("restaurante", null, values);
        db.close();
    }

    /**
     * Inserts many restaurants with a single INSERT ... SELECT ... UNION ALL SELECT statement.
     * Each element holds seven fields joined by "==" in the order id, name, slug, logo, picture,
     * sucursaldef, abierto, and they are spliced into the SQL verbatim, so text fields must
     * already be SQL literals with their own quotes. isnew is not part of the column list and is
     * left null.
     */
    public void insertMultiplesRestaurantes(List<String> LsRestaurantes) {
        SQLiteDatabase SqlDb = this.getWritableDatabase();
        try {
            String sqlRes = "INSERT INTO restaurante (id,name,slug,logo,picture,sucursaldef,abierto)";
            String strValues[];
            for (int i = 0; i < LsRestaurantes.size(); i++) {
                // String.split treats "==" as a regex with no special characters; an element with
                // fewer than seven fields throws ArrayIndexOutOfBoundsException, which the catch
                // below prints.
                strValues = LsRestaurantes.get(i).split("==");
                // Only the first SELECT carries column aliases; the UNION ALL rows are matched by
                // position against the INSERT column list.
                if (i == 0) {
                    sqlRes += " SELECT " + strValues[0].toString() + " AS id, " + strValues[1].toString() + " AS name, " +
                            strValues[2].toString() + " AS slug, " + strValues[3].toString() + " AS logo, " + strValues[4].toString() +
                            " AS picture, " + strValues[5].toString() + " AS sucursaldef, " +
                            strValues[6].toString() + " AS abierto";


                } else {
                    // Example: elements "5=='Sushi'=='sushi'=='l.png'=='p.png'=='12'=='1'" then
                    // "6=='Tacos'=='tacos'=='t.png'=='q.png'=='14'=='0'" yield "SELECT 5 AS id,
                    // 'Sushi' AS name, ... UNION ALL SELECT 6, 'Tacos', ...".
                    sqlRes += " UNION ALL SELECT " + strValues[0].toString() + ", " + strValues[1].toString() + ", " +
                            strValues[2].toString() + ", " + strValues[3].toString() + ", " + strValues[4].toString() + ", " +
                            strValues[5].toString() + ", " + strValues[6].toString();

                }
            }
            // An empty list leaves the statement with a column list and no SELECT, so execSQL
            // throws and the catch prints the error; nothing is inserted.
            SqlDb.execSQL(sqlRes);
        } catch (Exception Ex) {
            Ex.printStackTrace();
            SqlDb.close();
        }
        SqlDb.close();
    }

    /**
     * The caller's id goes into identificador, not the key; calling this twice with the same id
     * leaves two rows under it.
     */
    public void insertTemporal(String id, String cantidad) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("identificador", id);
        values.put("cantidad", cantidad);


        db.insertOrThrow("temporal", null, values);
        db.close();
    }

    /**
     * Deleting by restaurant id first turns a repeated favourite into a replacement.
     * deleteFavorito closes its connection, so a fresh one is fetched afterwards for the insert.
     */
    public void insertFavorito(String nombre, String slug, String logo, String id_rest) {

        deleteFavorito(id_rest);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        values.put("slug", slug);
        values.put("logo", logo);
        values.put("rest", id_rest);

        db.insertOrThrow("favorito", null, values);
        db.close();
    }

    /**
     * Binds id_rest as a parameter; removes every favourite row for that restaurant, or none if it
     * is not present.
     */
    public void deleteFavorito(String id_rest) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM favorito WHERE rest=?", new Object[]{id_rest});
        db.close();
    }

    /**
     * Adds one order line; pedido must match pedido.id for detallePedido to find it later.
     */
    public void insertDetalle(String nombre, String cantidad, String precio, String pedido) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        values.put("cantidad", cantidad);
        values.put("precio", precio);
        values.put("pedido", pedido);

        db.insertOrThrow("detalle_pedido", null, values);
        db.close();
    }

    /**
     * Supplies the key explicitly, so reinserting an existing category id throws from
     * insertOrThrow.
     */
    public void insertCategoriaProducto(String id, String nombre) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nombre", nombre);
        db.insertOrThrow("categoria_producto", null, values);
        db.close();

    }

    /**
     * idArea links the city to a bigCiudad row; getCiudadesArea filters on it.
     */
    public void insertCiudad(String id, String nombre, String idArea) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", nombre);
        values.put("idArea", idArea);

        db.insertOrThrow("ciudad", null, values);
        db.close();
    }

    public void insertBigCiudad(String id, String nombre) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", nombre);
        db.insertOrThrow("bigCiudad", null, values);
        db.close();

    }

    /**
     * Builds a list whose index 0 is always a placeholder with id "-1" and a prompt text, followed
     * by every bigCiudad row, so its size is the row count plus one and an empty table still
     * yields one element. Errors are printed and the list built so far is returned.
     */
    public List<BigCiudad> obtenerBigCiudades() {
        BigCiudad OptCero = new BigCiudad("-1", "Seleccione la ciudad");
        List<BigCiudad> LsBigCiudades = new ArrayList<BigCiudad>();
        LsBigCiudades.add(OptCero);
        SQLiteDatabase SqlDb = this.getWritableDatabase();


        BigCiudad cBigCity;
        Cursor CrBigCiudad = null;

        try {
            String SqlBigCiudades = "SELECT id,  name FROM bigCiudad";

            CrBigCiudad = SqlDb.rawQuery(SqlBigCiudades, null);
            if (CrBigCiudad.moveToFirst()) {
                do {
                    cBigCity = new BigCiudad();
                    cBigCity.setId(CrBigCiudad.getString(0));
                    cBigCity.setNombre(CrBigCiudad.getString(1));
                    LsBigCiudades.add(cBigCity);
                } while (CrBigCiudad.moveToNext());
            }
            SqlDb.close();
        } catch (Exception Ex) {
            Ex.printStackTrace();
            SqlDb.close();
        } finally {
            if (CrBigCiudad != null)
                CrBigCiudad.close();
        }
        return LsBigCiudades;
    }

    /**
     * Stores an order under the server-side id passed in; a repeated id throws, which is why
     * borrarPedidos drops and recreates the table before a full reload.
     */
    public void insertPedido(String id, String fecha, String rest_url, String rest_slug, String fav, String total, String estatus, String delivery, String descuento, String rest) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("fecha", fecha);
        values.put("rest_slug", rest_slug);
        values.put("rest_url", rest_url);
        values.put("is_favorite", fav);
        values.put("total", total);
        values.put("status", estatus);
        values.put("delivery", delivery);
        values.put("discount", descuento);
        values.put("rest", rest);

        db.insertOrThrow("pedido", null, values);
        db.close();
    }

    /**
     * Catalog product with explicit id; categoria_producto must match a categoria_producto id for
     * the menu joins to pick it up.
     */
    public void insertProducto(String id, String nombre, String valor, String categoria_producto, String descripcion) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nombre", nombre);
        values.put("valor", valor);
        values.put("descripcion", descripcion);
        values.put("categoria_producto", categoria_producto);

        db.insertOrThrow("producto", null, values);
        db.close();
    }

    /**
     * The catalog id goes into id_producto while the row gets a new autoincrement id, so adding
     * the same product twice yields two distinct cart rows.
     */
    public void insertProductoCarrito(String id, String nombre, String valor) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id_producto", id);
        values.put("nombre", nombre);
        values.put("valor", valor);

        db.insertOrThrow("producto_carrito", null, values);
        db.close();
    }

    /**
     * Supplies id_extra explicitly; a repeated id throws from insertOrThrow.
     */
    public void insertExtra(String id, String nombre, String min,
                            String max, String inc, String show) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id_extra", id);
        values.put("nombre", nombre);
        values.put("min", min);
        values.put("max", max);
        values.put("inc", inc);
        values.put("show", show);

        db.insertOrThrow("extra", null, values);
        db.close();
    }

    /**
     * The catalog extra id becomes this row's primary key, so copying the same extra a second time
     * throws until borrarCarrito rebuilds the table.
     */
    public void insertExtraCarrito(String id, String nombre, String min, String max, String inc, String show) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("nombre", nombre);
        values.put("min", min);
        values.put("max", max);
        values.put("inc", inc);
        values.put("show", show);

        db.insertOrThrow("extra_carrito", null, values);
        db.close();
    }

    /**
     * The option id is supplied here because opcion's key is not a rowid alias; extra must hold
     * the parent id_extra for productosMenuSucursal to attach this option.
     */
    public void insertOpcion(String id, String nombre, String price_add,
                             String price_extra, String included, String defaultTxt, String extra) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id_opcion", id);
        values.put("nombre", nombre);
        values.put("price_add", price_add);
        values.put("price_extra", price_extra);
        values.put("included", included);
        values.put("defaultTxt", defaultTxt);
        values.put("extra", extra);

        db.insertOrThrow("opcion", null, values);
        db.close();

    }

    /**
     * Bulk insert into opcion with no column list, so every element needs exactly seven
     * "=="-joined fields in table order: id_opcion, nombre, price_add, price_extra, included,
     * defaultTxt, extra. Fields are pasted as SQL literals. Unlike the other bulk inserts there is
     * no catch, so a malformed element throws to the caller.
     */
    public void insertOpcionArray(List<String> _Values) {

        SQLiteDatabase db = this.getWritableDatabase();

        String strValues[];
        String sql = "INSERT INTO opcion";
        for (int i = 0; i < _Values.size(); i++) {
            if (i == 0) {
                strValues = _Values.get(i).split("==");

                sql += " SELECT " + strValues[0] + " AS id_opcion, " + strValues[1] + " AS nombre, " +
                        strValues[2] + " AS price_add, " + strValues[3] + " AS price_extra, " +
                        strValues[4] + " AS included, " + strValues[5] + " AS defaultTxt, " +
                        strValues[6] + " AS extra";


            } else {
                // Later elements become value lists by swapping "==" for commas, e.g.
                // "'3'=='Queso'=='0'=='500'=='1'=='0'=='7'" becomes "UNION ALL SELECT
                // '3','Queso','0','500','1','0','7'"; a field containing "==" would gain an extra
                // column.
                sql += " UNION ALL SELECT " + _Values.get(i).replace("==", ",");

            }
        }
        db.execSQL(sql);
        db.close();
    }

    /**
     * Empties opcion_carrito but keeps the table and its autoincrement counter, unlike
     * borrarCarrito which drops and recreates it.
     */
    public void deleteOpcionCarrito() {

        String selectQuery;
        SQLiteDatabase db = this.getWritableDatabase();

        selectQuery = "DELETE FROM opcion_carrito";

        db.execSQL(selectQuery);

    }


    /**
     * The id argument lands in idExtra; buscarOpcion passes id_opcion here, so idExtra holds an
     * option id, which is what the pricing queries match against
     * carrito_producto_carrito.opcion_carrito. idRegistro ties the option to one producto_carrito
     * row.
     */
    public void insertOpcionCarrito(String id, String nombre, String price_add, String price_extra, String included, String defaultTxt, String extra, String idRegistro) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("idExtra", id);
        values.put("nombre", nombre);
        values.put("price_add", price_add);
        values.put("price_extra", price_extra);
        values.put("included", included);
        values.put("defaultTxt", defaultTxt);
        values.put("extra", extra);
        values.put("idProductoCarrito", idRegistro);

        db.insertOrThrow("opcion_carrito", null, values);
        db.close();
    }

    /**
     * Parameter order differs from the column order used by insertMultiplesSucursales; discount is
     * stored in descuento and must be integer text because sucursalPorId parses it.
     */
    public void insertSucursal(String id, String nombre, String slug, String picture, String icon, String direccion,
                               String telefono, String ciudad, String pais, String distrito, String latitud, String longitud,
                               String restaurante, String abierto, String delivery, String discount, String minimo, String tiempo_entrega) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", nombre);
        values.put("slug", slug);
        values.put("direccion", direccion);
        values.put("distrito", distrito);
        values.put("telefono", telefono);
        values.put("pais", pais);
        values.put("latitud", latitud);
        values.put("longitud", longitud);
        values.put("restaurante", restaurante);
        values.put("ciudad", ciudad);
        values.put("picture", picture);
        values.put("icon", icon);
        values.put("abierto", abierto);
        values.put("delivery", delivery);
        values.put("descuento", discount);
        values.put("minimo", minimo);
        values.put("tiempo_entrega", tiempo_entrega);

        db.insertOrThrow("sucursal", null, values);
        db.close();

    }

    /**
     * Bulk branch insert. Each element has 18 "=="-joined SQL literals in the order of the column
     * list below (id, name, slug, direccion, distrito, telefono, pais, latitud, longitud,
     * restaurante, ciudad, picture, icon, abierto, delivery, descuento, minimo, tiempo_entrega),
     * not the parameter order of insertSucursal.
     */
    public void insertMultiplesSucursales(List<String> LsSucursales) {
        SQLiteDatabase SqlDb = this.getWritableDatabase();
        try {
            String sqlRes = "INSERT INTO sucursal (id,name,slug,direccion,distrito,telefono,pais,latitud,longitud,restaurante,ciudad,picture,icon,abierto,delivery,descuento,minimo,tiempo_entrega)";
            String strValues[];
            for (int i = 0; i < LsSucursales.size(); i++) {
                if (i == 0) {
                    strValues = LsSucursales.get(i).split("==");
                    sqlRes += " SELECT " + strValues[0] + " AS id, " + strValues[1] + " AS name, " +
                            strValues[2] + " AS slug, " + strValues[3] + " AS direccion, " +
                            strValues[4] + " AS distrito, " + strValues[5] + " AS telefono, " +
                            strValues[6] + " AS pais, " + strValues[7] + " AS latitud, " +
                            strValues[8] + " AS longitud, " + strValues[9] + " AS restaurante, " +
                            strValues[10] + " AS ciudad, " + strValues[11] + " AS picture, " +
                            strValues[12] + " AS icon, " + strValues[13] + " AS abierto, " +
                            strValues[14] + " AS delivery, " + strValues[15] + " AS descuento, " +
                            strValues[16] + " AS minimo, " + strValues[17] + " AS tiempo_entrega";
                } else {
                    // From the second element on, "==" is replaced by commas, so each element must
                    // keep all 18 fields in the same positions as the first.
                    sqlRes += " UNION ALL SELECT " + LsSucursales.get(i).replace("==", ",");
                }

            }
            SqlDb.execSQL(sqlRes);
        } catch (Exception Ex) {
            Ex.printStackTrace();
            SqlDb.close();
        }
        SqlDb.close();

    }


    /**
     * Inserts a payment method only when no row exists for this branch and method pair, so
     * repeated syncs do not duplicate it. The two ints are concatenated into the query while the
     * text fields go through ContentValues.
     */
    public void insertSucursalFormaPago(int id_sucursal, int id_tpago, String tpago, String icono) {
        SQLiteDatabase SqlDb = this.getWritableDatabase();

        Cursor CrSucFPago = null;
        try {
            String StrSql = "SELECT id FROM sucursal_forma_pago WHERE id_sucursal=" + id_sucursal + " AND id_tpago=" + id_tpago;
            CrSucFPago = SqlDb.rawQuery(StrSql, null);
            // A cursor that cannot move to a first row means the pair is absent, which is the only
            // case that inserts.
            if (CrSucFPago == null || !CrSucFPago.moveToFirst()) {
                ContentValues CntValues = new ContentValues();
                CntValues.put("id_sucursal", id_sucursal);
                CntValues.put("id_tpago", id_tpago);
                CntValues.put("tpago", tpago);
                CntValues.put("icono", icono);
                SqlDb.insertOrThrow("sucursal_forma_pago", null, CntValues);
            }
            SqlDb.close();
        } catch (Exception Ex) {
            Ex.printStackTrace();
            if (CrSucFPago != null)
                CrSucFPago.close();
            SqlDb.close();
        } finally {
            if (CrSucFPago != null)
                CrSucFPago.close();
        }
    }

    /**
     * Writes the single cart header with id 1; a second call throws on the primary key until
     * borrarCarrito has dropped and recreated the table.
     */
    public void insertCarrito() {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", "1");
        db.insertOrThrow("carrito", null, values);
        db.close();

    }

    /**
     * Adds one link row per unit. Pass "" as opcion for the product line itself and an option id
     * for each option unit; calculoPedido calls length() on this column, so a null would throw
     * there.
     */
    public void insertCarritoProductoCarrito(String carrito, String producto_carrito, String sucursal, String opcion) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("carrito", carrito);
        values.put("sucursal", sucursal);
        values.put("producto_carrito", producto_carrito);
        values.put("opcion_carrito", opcion);
        db.insertOrThrow("carrito_producto_carrito", null, values);
        db.close();

    }

    /**
     * Each call appends a row; getBannerbuscar shows only the first one the query returns.
     */
    public void insertBannerbuscar(String banner) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("picture", banner);

        db.insertOrThrow("bannerbuscar", null, values);
        db.close();
    }

    /**
     * A name already present throws because of the UNIQUE constraint; callers can test with
     * existCategoryRes beforehand.
     */
    public void insertCategoriares(String categoria) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", categoria);


        db.insertOrThrow("categoria_restaurante", null, values);
        db.close();
    }

    /**
     * Links an extra to a product; productosMenuSucursal joins on ep.producto and
     * ep.extra=e.id_extra.
     */
    public void insertExtraProducto(String extra, String producto) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("extra", extra);
        values.put("producto", producto);


        db.insertOrThrow("extra_producto", null, values);
        db.close();
    }

    public void insertSucursalProducto(String sucursal, String producto) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("sucursal", sucursal);
        values.put("producto", producto);


        db.insertOrThrow("sucursal_producto", null, values);
        db.close();
    }

    /**
     * Resolves the category name to its id and inserts one link row per match; UNIQUE names mean
     * at most one. An unknown name inserts nothing, and the ContentValues object is refilled on
     * each pass.
     */
    public void insertCategoriares_Restaurante(String categoriares, String restaurante) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        String selectQuery = "SELECT  id FROM categoria_restaurante WHERE name=?";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(categoriares)});

        if (c.moveToFirst()) {
            do {
                String id = c.getString(0);
                values.put("categoriares", id);
                values.put("restaurante", restaurante);
                db.insertOrThrow("categoriares_restaurante", null, values);
            } while (c.moveToNext());
            db.close();
        }
        c.close();
    }

    /**
     * The email column is UNIQUE, so re-signing the same user without cerrarSesion first throws;
     * locat is stored in the direccion column.
     */
    public void insertUsuario(String name, String lastname, String email, String _token_a, String _token_b, String foto, String session, String locat) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("lastname", lastname);
        values.put("email", email);
        values.put("token_a", _token_a);
        values.put("token_b", _token_b);
        values.put("foto", foto);
        values.put("session", session);
        values.put("direccion", locat);

        db.insertOrThrow("usuario", null, values);
        db.close();
    }

    /**
     * Address ids come from the caller; a repeated id throws from insertOrThrow.
     */
    public void insertDireccion(String id, String ciudad, String barrio, String direccion, String telefono, String celular, String usuario, String referencia, String id_ciudad) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("ciudad", ciudad);
        values.put("barrio", barrio);
        values.put("direcciontext", direccion);
        values.put("telefono", telefono);
        values.put("celular", celular);
        values.put("usuario", usuario);
        values.put("idciudad", id_ciudad);
        values.put("referencia", referencia);

        db.insertOrThrow("direccion", null, values);
        db.close();
    }

    /**
     * locat is the address id: it is bound last, to WHERE id=?, after the eight SET values in the
     * same order as the placeholders.
     */
    public void updateDireccion(String locat, String ciudad, String barrio, String direccion, String telefono, String celular, String usuario, String referencia, String id_ciudad) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery4 = "UPDATE direccion SET ciudad=?, barrio=?, direcciontext=?, telefono=?, celular=?, usuario=?, referencia=?, idciudad=?" +
                " WHERE id=?";
        db.execSQL(selectQuery4, new Object[]{ciudad, barrio, direccion, telefono, celular, usuario, referencia, id_ciudad, locat});
    }


    /**
     * Each call appends a row; the getters read the first row returned, so reloading texts without
     * clearing the table leaves earlier rows in place.
     */
    public void insertAbout(String media, String terms, String facebook,
                            String about, String twitter, String instagram, String google, String how, String faq, String priv, String rs, String contact) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("media", media);
        values.put("terms", terms);
        values.put("facebook", facebook);
        values.put("about", about);
        values.put("twitter", twitter);
        values.put("instagram", instagram);
        values.put("google", google);
        values.put("how", how);
        values.put("faq", faq);
        values.put("priv", priv);
        values.put("rs", rs);
        values.put("contact", contact);

        db.insertOrThrow("about", null, values);
        db.close();
    }

    /**
     * Category with explicit id; listaCategorias orders by this id, highest first.
     */
    public void insertCategoria(String id, String name,
                                String slug, String picture) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("slug", slug);
        values.put("picture", picture);

        db.insertOrThrow("categoria", null, values);
        db.close();

    }

    /**
     * parent must be a categoria id for listasubCategorias to group the subcategory under it.
     */
    public void insertsubCategoria(String id, String name,
                                   String slug, String icon, String parent) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("slug", slug);
        values.put("icon", icon);
        values.put("parent", parent);

        db.insertOrThrow("subcategoria", null, values);
        db.close();

    }

    /**
     * Returns categories ordered by id descending; note the constructor takes name, id, slug,
     * picture, a different order from the SELECT columns.
     */
    public ArrayList<Categoria> listaCategorias() {

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Categoria> listaCategoria = new ArrayList<Categoria>();

        String selectQuery = "SELECT  name,picture,slug,id FROM categoria ORDER BY id DESC ";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                String nombre = c.getString(0);
                String picture = c.getString(1);
                String slug = c.getString(2);
                String id = c.getString(3);
                Categoria categoria = new Categoria(nombre, id, slug, picture);
                listaCategoria.add(categoria);
            } while (c.moveToNext());

            c.close();
        } else
            c.close();

        db.close();
        return listaCategoria;

    }

    /**
     * Returns one ArrayList<Categoria> per category, in the same id-descending order as
     * listaCategorias, so index i of both lists refers to the same category. A category without
     * subcategories contributes an empty list; no categories at all makes the result null rather
     * than empty.
     */
    public ArrayList<Object> listasubCategorias() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  id FROM categoria ORDER BY id DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        String[] args;
        String[] campos_categoria;
        Cursor c2;
        ArrayList<Object> list;
        if (c.moveToFirst()) {
            list = new ArrayList<Object>();
            do {
                args = new String[]{c.getString(0)};
                campos_categoria = new String[]{"name", "icon", "slug"};
                // Passing the category id through args binds it as a parameter to parent=?.
                c2 = db.query("subcategoria",
                        campos_categoria, "parent=?",
                        args, null, null, null);

                if (c2.moveToFirst()) {
                    ArrayList<Categoria> listaCategoria = new ArrayList<Categoria>();
                    do {

                        String r_nombre = c2.getString(0);
                        String r_icon = c2.getString(1);
                        String r_slug = c2.getString(2);
                        Categoria sub = new Categoria();
                        sub.setIcon(r_icon);
                        sub.setNombre(r_nombre);
                        sub.setSlug(r_slug);

                        listaCategoria.add(sub);
                    } while (c2.moveToNext());
                    c2.close();
                    list.add(listaCategoria);
                } else {
                    c2.close();
                    list.add(new ArrayList<Categoria>());
                }
            } while (c.moveToNext());

            db.close();
            c.close();
        } else
            list = null;

        return list;
    }

    /**
     * LIKE without wildcards behaves as a case-insensitive match for ASCII letters, and any "%" or
     * "_" in the slug act as wildcards; returns "" when no restaurant matches.
     */
    public String getLogoUrl(String slug) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  logo FROM restaurante WHERE slug LIKE ? LIMIT 1";

        Cursor c = db.rawQuery(selectQuery, new String[]{slug});
        String result;

        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Returns the how column from the first about row, or "" when the table is empty.
     */
    public String getHowWorks() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  how FROM about";
        Cursor c = db.rawQuery(selectQuery, null);
        String result;
        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Same first-row lookup on the contact column; "" when no about row has been stored yet.
     */
    public String getContact() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  contact FROM about";
        Cursor c = db.rawQuery(selectQuery, null);
        String result;
        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Reads the rs column of the first about row; "" on an empty table.
     */
    public String getRs() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  rs FROM about";
        Cursor c = db.rawQuery(selectQuery, null);
        String result;
        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Reads the about column of the first about row; "" on an empty table.
     */
    public String getAbout() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  about FROM about";
        Cursor c = db.rawQuery(selectQuery, null);
        String result;
        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Reads the faq column of the first about row; "" on an empty table.
     */
    public String getFAQ() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  faq FROM about";
        Cursor c = db.rawQuery(selectQuery, null);
        String result;
        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Reads the terms column of the first about row; "" on an empty table.
     */
    public String getTERMS() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  terms FROM about";
        Cursor c = db.rawQuery(selectQuery, null);
        String result;
        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Returns the first banner picture stored by insertBannerbuscar, or "" when none exists.
     */
    public String getBannerbuscar() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  picture FROM bannerbuscar";
        Cursor c = db.rawQuery(selectQuery, null);
        String result;
        if (c.moveToFirst()) {
            result = c.getString(0);
            c.close();
        } else {
            c.close();
            db.close();
            result = "";
        }
        return result;
    }

    /**
     * Fetches an image over HTTP and returns it scaled to 160 by 160 pixels, or null on any
     * non-200 status, network error or decode failure. The scale ignores aspect ratio, and the
     * false flag skips filtering.
     */
    static Bitmap downloadBitmap(String url) {
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);
        try {
            final HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    // BitmapFactory.decodeStream returns null for undecodable data;
                    // createScaledBitmap then throws a RuntimeException, caught below, and the
                    // method falls through to return null.
                    return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream), 160, 160, false);
                } catch (RuntimeException e) {
                    System.out.println("Error memoria");
                } catch (OutOfMemoryError e) {
                    System.out.println("Error memoria");
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // Closing the stream and consuming the entity release the response; the outer
                    // finally then closes the client, so each call uses and discards its own
                    // client.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Aborting the request releases its connection after a failure in execute or stream
            // handling.
            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return null;
    }

    /**
     * True when a restaurant category with this exact name exists; comparison with = is
     * case-sensitive for text.
     */
    public boolean existCategoryRes(String categoria) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT id FROM categoria_restaurante WHERE name=?";
        boolean existe;
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(categoria)});
        if (c.moveToFirst()) {
            existe = true;
            c.close();
        } else {
            existe = false;
            c.close();
        }

        return existe;
    }

    /**
     * Returns how many branches point at the restaurant id; COUNT always gives one row, so an
     * unknown id yields 0.
     */
    public int sucursalPorRestaurante(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT COUNT(id) FROM sucursal WHERE restaurante=?";
        int suc = 0;
        Cursor c = db.rawQuery(selectQuery, new String[]{id});
        if (c.moveToFirst()) {
            do {
                suc = Integer.parseInt(c.getString(0));
            } while (c.moveToNext());
            c.close();
        } else
            c.close();


        return suc;
    }

    /**
     * Builds Sucursal objects from name and id plus the open flag, in the order the query returns
     * them; an unknown restaurant gives an empty list.
     */
    public ArrayList<Sucursal> nombresSucursalesPorRestaurante(String id) {
        ArrayList<Sucursal> sucursales = new ArrayList<Sucursal>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT name,id,abierto FROM sucursal WHERE restaurante=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{id});
        Sucursal sucursal;


        if (c.moveToFirst()) {
            do {
                sucursal = new Sucursal(c.getString(0), c.getString(1));
                sucursal.setAbierto(c.getString(2));
                sucursales.add(sucursal);

            } while (c.moveToNext());
            c.close();
        } else
            c.close();

        return sucursales;
    }

    /**
     * Filters on the branch's own slug column; returns an empty list when nothing matches or when
     * the query throws.
     */
    public ArrayList<Sucursal> nombresSucursalesPorRestauranteSlug(String slug) {
        ArrayList<Sucursal> sucursales = new ArrayList<Sucursal>();
        SQLiteDatabase SqlDb = this.getWritableDatabase();
        Cursor CrSucursales = null;
        try {
            String SqlSucs = "SELECT name,id,abierto FROM sucursal WHERE slug=?";
            CrSucursales = SqlDb.rawQuery(SqlSucs, new String[]{slug});
            if (CrSucursales != null && CrSucursales.moveToFirst()) {
                Sucursal cSucursal;
                do {
                    cSucursal = new Sucursal(CrSucursales.getString(0), CrSucursales.getString(1));
                    cSucursal.setAbierto(CrSucursales.getString(2));
                    sucursales.add(cSucursal);
                } while (CrSucursales.moveToNext());
            }
            if (CrSucursales != null)
                CrSucursales.close();
            SqlDb.close();
        } catch (Exception Ex) {
            Ex.printStackTrace();
            if (CrSucursales != null)
                CrSucursales.close();
            SqlDb.close();
        }
        return sucursales;
    }

    /**
     * Returns the default branch id stored on the restaurant with this slug, or "" when the slug
     * is unknown.
     */
    public String sucursalRestaurante(String slug) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sucursal;
        String selectQuery = "SELECT sucursaldef FROM restaurante WHERE slug=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{slug});
        if (c.moveToFirst()) {
            sucursal = c.getString(0);
            c.close();
        } else {
            c.close();
            sucursal = "";
        }
        return sucursal;
    }

    /**
     * The implicit join needs both the branch and its restaurant row; if either is missing the
     * returned Sucursal is empty and its id is not set. descuento must be integer text, since
     * Integer.parseInt throws NumberFormatException on null or other text.
     */
    public Sucursal sucursalPorId(String id) {
        Sucursal sucursal = new Sucursal();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT s.name, r.name, s. direccion, s.telefono, s.distrito, s.ciudad, s.pais, s.latitud, s.longitud, s.delivery, s.abierto, s.descuento, s.minimo, s.tiempo_entrega FROM sucursal as s, restaurante as r WHERE s.id=?"
                + " AND s.restaurante=r.id";
        Cursor c = db.rawQuery(selectQuery, new String[]{id});

        if (c.moveToFirst()) {
            do {

                sucursal.setId(id);
                sucursal.setNombre(c.getString(0));
                sucursal.setRestaurante(c.getString(1));
                sucursal.setDireccion(c.getString(2));
                sucursal.setTelefono(c.getString(3));
                sucursal.setDistrito(c.getString(4));
                sucursal.setCiudad(c.getString(5));
                sucursal.setPais(c.getString(6));
                sucursal.setLatitud(c.getString(7));
                sucursal.setLongitud(c.getString(8));
                sucursal.setDelivery(c.getString(9));
                sucursal.setAbierto(c.getString(10));
                sucursal.setDescuento(Integer.parseInt(c.getString(11)));
                sucursal.setMinimo(c.getString(12));
                sucursal.setEntrega(c.getString(13));


            } while (c.moveToNext());
            c.close();
        } else
            c.close();

        return sucursal;
    }

    /**
     * setId receives id_tpago, the payment type id, not the row id; the fallback object uses 1 as
     * that id.
     */
    public List<SucursalFormaPago> listaSucursalFormasPago(String id_sucursal) {
        List<SucursalFormaPago> formaspago = new ArrayList<SucursalFormaPago>();
        SQLiteDatabase SqlDb = this.getReadableDatabase();
        String SqlFormasPagos = "SELECT id_tpago, tpago, icono FROM sucursal_forma_pago WHERE id_sucursal=?";
        Cursor CrFormasPago = SqlDb.rawQuery(SqlFormasPagos, new String[]{id_sucursal});
        SucursalFormaPago cFormaPago;
        if (CrFormasPago != null && CrFormasPago.moveToFirst()) {
            do {
                cFormaPago = new SucursalFormaPago();
                cFormaPago.setId(CrFormasPago.getInt(0));
                cFormaPago.setTpago(CrFormasPago.getString(1));
                cFormaPago.setIcon(CrFormasPago.getString(2));
                formaspago.add(cFormaPago);
            } while (CrFormasPago.moveToNext());
            CrFormasPago.close();
        } else {
            // Sin formas de pago registradas se ofrece efectivo por defecto
            SucursalFormaPago efectivo = new SucursalFormaPago(1, "Efectivo", "tp-efectivo");
            formaspago.add(efectivo);
            CrFormasPago.close();
        }
        return formaspago;

    }

    /**
     * Returns a Restaurante with no fields set when the id is unknown or the query fails, so
     * callers cannot tell the two apart from the result.
     */
    public Restaurante informacionRestaurante(String id_rest) {
        Restaurante cRestInfo = new Restaurante();
        SQLiteDatabase SqlDb = this.getReadableDatabase();
        Cursor CrRestInfo = null;
        try {
            String SqlRestInfo = "SELECT  name,logo,slug,isnew,sucursaldef,abierto,id FROM restaurante WHERE id=?";
            CrRestInfo = SqlDb.rawQuery(SqlRestInfo, new String[]{id_rest});
            if (CrRestInfo != null && CrRestInfo.moveToFirst()) {
                cRestInfo.setNombre(CrRestInfo.getString(0));
                cRestInfo.setLogo(CrRestInfo.getString(1));
                cRestInfo.setSlug(CrRestInfo.getString(2));
                // isnew se guarda como 1/0
                cRestInfo.setNuevo(CrRestInfo.getInt(3) == 1);
                cRestInfo.setSucursaldef(CrRestInfo.getString(4));
                cRestInfo.setAbierto(CrRestInfo.getString(5));
                cRestInfo.setId(CrRestInfo.getString(6));
            }
            if (CrRestInfo != null)
                CrRestInfo.close();
            SqlDb.close();
        } catch (Exception Ex) {
            Ex.printStackTrace();
            if (CrRestInfo != null)
                CrRestInfo.close();
            SqlDb.close();
        }
        return cRestInfo;
    }

    /**
     * Three steps: find the category id by name, read every restaurant id linked to it, then load
     * each restaurant. Links pointing at missing restaurants are skipped, and an unknown category
     * yields an empty list.
     */
    public ArrayList<Restaurante> listaRestaurantes(String categoria) {

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Restaurante> listaRestaurantes = new ArrayList<Restaurante>();
        String selectQuery = "SELECT id FROM categoria_restaurante WHERE name=?";
        String id;
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(categoria)});
        if (c.moveToFirst()) {
            do {
                // Category names are UNIQUE, so the loop sees at most one row and id ends up as
                // that row's id.
                id = c.getString(0);
            } while (c.moveToNext());
            selectQuery = "SELECT  restaurante FROM categoriares_restaurante WHERE categoriares=?";
            Cursor d = db.rawQuery(selectQuery, new String[]{id});

            if (d.moveToFirst()) {
                do {
                    selectQuery = "SELECT  name,logo,slug,isnew,sucursaldef,abierto,id FROM restaurante WHERE id=?";

                    Cursor e = db.rawQuery(selectQuery, new String[]{d.getString(0)});

                    if (e.moveToFirst()) {
                        do {
                            String nombre = e.getString(0);
                            // The second selected column is logo; it is passed in the constructor
                            // slot that this code names picture.
                            String picture = e.getString(1);
                            String slug = e.getString(2);
                            Boolean isnew;
                            if (e.getInt(3) == 1)
                                isnew = true;
                            else
                                isnew = false;
                            String sucursal = e.getString(4);
                            String abierto = e.getString(5);
                            String id_rest = e.getString(6);
                            Restaurante restaurante = new Restaurante(nombre, slug, isnew, picture, sucursal, abierto, id_rest);
                            listaRestaurantes.add(restaurante);
                        } while (e.moveToNext());
                        e.close();
                    } else
                        e.close();

                } while (d.moveToNext());
                db.close();
                c.close();
            } else
                d.close();
        } else
            c.close();
        return listaRestaurantes;
    }

    /**
     * Lists the distinct product category names that have at least one product linked to this
     * branch.
     */
    public ArrayList<String> nombresCategoriasMenuSucursal(String id_sucursal) {
        ArrayList<String> categorias = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT DISTINCT c.nombre FROM categoria_producto AS c, producto AS p,sucursal_producto AS sp WHERE sp.sucursal=?"
                + " AND p.id=sp.producto AND c.id=p.categoria_producto";

        Cursor c = db.rawQuery(selectQuery, new String[]{id_sucursal});
        if (c.moveToFirst()) {
            do {
                String categoria = c.getString(0);
                categorias.add(categoria);
            } while (c.moveToNext());
        }
        c.close();
        return categorias;
    }

    /**
     * Returns one ArrayList<Producto> per product category present in the branch. Each product
     * carries its extras from extra_producto, and each extra its options from opcion. Queries are
     * nested per category, product and extra, so the query count grows with the size of the menu.
     */
    public ArrayList<Object> productosMenuSucursal(String id_sucursal) {

        ArrayList<String> categorias = new ArrayList<String>();
        ArrayList<Object> children = new ArrayList<Object>();
        ArrayList<Producto> productos;
        ArrayList<Extra> extras;
        ArrayList<Opcion> opciones;
        Extra extra;
        Opcion opcion;
        Producto producto;
        SQLiteDatabase db = this.getWritableDatabase();


        // DISTINCT collapses the many product rows per category to one id each; the outer list
        // follows the order of these ids.
        String selectQuery = "SELECT DISTINCT c.id FROM categoria_producto as c, producto as p, sucursal as s, sucursal_producto as sp WHERE p.id= sp.producto and s.id= sp.sucursal and s.id=?"
                + " and p.categoria_producto=c.id";


        Cursor c = db.rawQuery(selectQuery, new String[]{id_sucursal});
        if (c.moveToFirst()) {
            do {
                String categoria = c.getString(0);
                categorias.add(categoria);
            } while (c.moveToNext());
        }
        c.close();
        for (int i = 0; i <= categorias.size() - 1; i++) {

            productos = new ArrayList<Producto>();

            String selectQuery2 = "SELECT p.id,p.nombre,p.valor,p.descripcion FROM producto as p, sucursal_producto as sp, sucursal as s WHERE p.categoria_producto=?"
                    + " and p.id=sp.producto and s.id=sp.sucursal and s.id=?";


            Cursor d = db.rawQuery(selectQuery2, new String[]{categorias.get(i), id_sucursal});

            if (d.moveToFirst()) {

                do {
                    String id_producto = d.getString(0);
                    String nombre = d.getString(1);
                    String valor = d.getString(2);
                    String desc = d.getString(3);
                    producto = new Producto(id_producto, nombre, valor, desc);

                    String selectQuery3 = "SELECT e.id_extra,e.nombre,e.min,e.max,e.inc,e.show FROM extra as e,extra_producto as ep WHERE ep.producto=?"
                            + " and ep.extra=e.id_extra";

                    Cursor e = db.rawQuery(selectQuery3, new String[]{d.getString(0)});

                    extras = new ArrayList<Extra>();

                    if (e.moveToFirst()) {
                        do {
                            extra = new Extra(e.getString(0), e.getString(1), e.getString(2),
                                    e.getString(3), e.getString(4), e.getString(5));

                            String selectQuery4 = "SELECT id_opcion,nombre,price_add,price_extra,included,defaultTxt FROM opcion WHERE extra=?";

                            Cursor o = db.rawQuery(selectQuery4, new String[]{e.getString(0)});

                            opciones = new ArrayList<Opcion>();
                            if (o.moveToFirst()) {
                                do {
                                    opcion = new Opcion(o.getString(0),
                                            o.getString(1), o.getString(2),
                                            o.getString(3), o.getString(4),
                                            o.getString(5));
                                    opciones.add(opcion);
                                } while (o.moveToNext());
                                // setOpciones is called only when the extra has options, so an
                                // extra without options keeps whatever list the Extra constructor
                                // set up.
                                extra.setOpciones(opciones);
                            }
                            o.close();
                            extras.add(extra);
                        } while (e.moveToNext());
                    }
                    e.close();
                    producto.setExtras(extras);
                    productos.add(producto);
                } while (d.moveToNext());
            }
            d.close();

            children.add(productos);
        }
        return children;
    }

    /**
     * Returns every stored order; each row is inserted at index 0, so the list comes out in
     * reverse of the cursor order.
     */
    public ArrayList<Pedido> pedidos() {

        Pedido pedido;
        ArrayList<Pedido> pedidos = new ArrayList<Pedido>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT id,fecha,status,total,rest_slug,rest_url,is_favorite,delivery,discount,rest FROM pedido";

        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {

                // Constructor arguments follow Pedido's own order: id, status, fecha, total,
                // delivery, discount, rest_slug, rest_url, is_favorite, rest, which differs from
                // the SELECT order.
                pedido = new Pedido(c.getString(0), c.getString(2), c.getString(1), c.getString(3), c.getString(7), c.getString(8), c.getString(4), c.getString(5), c.getString(6), c.getString(9));

                pedidos.add(0, pedido);

            } while (c.moveToNext());
        }
        return pedidos;
    }

    /**
     * Returns the lines stored for one order id, each as name, quantity and price text; an unknown
     * id gives an empty list.
     */
    public ArrayList<Detalle> detallePedido(String pedido) {

        ArrayList<Detalle> detalles = new ArrayList<Detalle>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT nombre,cantidad,precio FROM detalle_pedido WHERE pedido=?";

        Cursor c = db.rawQuery(selectQuery, new String[]{pedido});

        Detalle detalle;

        if (c.moveToFirst()) {
            do {
                detalle = new Detalle(c.getString(0), c.getString(1), c.getString(2));
                detalles.add(detalle);
            } while (c.moveToNext());
        }
        return detalles;
    }

    /**
     * Returns all favourites with name, slug, logo and restaurant id, in the order the table
     * returns them.
     */
    public ArrayList<Favorito> favoritos() {
        ArrayList<Favorito> favoritos = new ArrayList<Favorito>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT nombre,slug,logo,rest FROM favorito";
        Cursor c = db.rawQuery(selectQuery, null);
        Favorito favorito;

        if (c.moveToFirst()) {
            do {
                favorito = new Favorito(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
                favoritos.add(favorito);
            } while (c.moveToNext());
        }
        return favoritos;
    }

    /**
     * Copies the catalog product with this id into producto_carrito, creating a new cart row;
     * nothing is returned, so callers follow with buscarProductoId to learn the new row id.
     */
    public void buscarProducto(String id) {

        String selectQuery2 = "SELECT id,nombre,valor FROM producto WHERE id=?";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor d = db.rawQuery(selectQuery2, new String[]{id});

        if (d.moveToFirst()) {

            do {
                String id_producto = d.getString(0);
                String nombre = d.getString(1);
                String valor = d.getString(2);
                insertProductoCarrito(id_producto, nombre, valor);

            } while (d.moveToNext());

        }
    }

    /**
     * Returns the newest cart row for a catalog product, or "" if none. Example: product 12 added
     * twice creates rows 4 and 9, and this returns "9", the row just made by buscarProducto.
     */
    public String buscarProductoId(String idProducto) {

        String idRegistro = "";
        String query = "SELECT id FROM producto_carrito WHERE id_producto = ?" +
                " ORDER BY id DESC LIMIT 1;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor d = db.rawQuery(query, new String[]{idProducto});

        if (d.moveToFirst()) {
            do {
                idRegistro = d.getString(0);
            } while (d.moveToNext());
        }

        return idRegistro;
    }

    /**
     * Reverse of buscarProductoId: maps a producto_carrito row id back to its catalog id, or ""
     * when the row does not exist.
     */
    public String buscarProductoIdField(String idRegistro) {

        String idProducto = "";
        String query = "SELECT id_producto FROM producto_carrito WHERE id = ?" +
                " ORDER BY id DESC LIMIT 1;";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor d = db.rawQuery(query, new String[]{idRegistro});

        if (d.moveToFirst()) {
            do {
                idProducto = d.getString(0);
            } while (d.moveToNext());
        }

        return idProducto;
    }

    /**
     * Copies each catalog extra with this id into extra_carrito through insertExtraCarrito, which
     * throws if that extra was already copied.
     */
    public void buscarExtra(String id) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery3 = "SELECT id_extra,nombre,min,max,inc,show FROM extra WHERE id_extra=?";

        Cursor e = db.rawQuery(selectQuery3, new String[]{id});

        ArrayList<Extra> extras = new ArrayList<Extra>();

        if (e.moveToFirst()) {
            do {
                Extra extra = new Extra(e.getString(0), e.getString(1), e.getString(2),
                        e.getString(3), e.getString(4), e.getString(5));

                insertExtraCarrito(e.getString(0), e.getString(1), e.getString(2),
                        e.getString(3), e.getString(4), e.getString(5));
            } while (e.moveToNext());
        }
    }

    /**
     * Copies the catalog option into opcion_carrito tagged with idRegistro, the producto_carrito
     * row it belongs to; the option id is stored in idExtra.
     */
    public void buscarOpcion(String id, String idRegistro) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery4 = "SELECT id_opcion,nombre,price_add,price_extra,included,defaultTxt,extra FROM opcion WHERE id_opcion=?";

        Cursor o = db.rawQuery(selectQuery4, new String[]{id});

        if (o.moveToFirst()) {
            do {

                insertOpcionCarrito(o.getString(0), o.getString(1), o.getString(2),
                        o.getString(3), o.getString(4), o.getString(5), o.getString(6), idRegistro);
            } while (o.moveToNext());
        }
    }

    /**
     * Removes every scratch row sharing the identificador.
     */
    public void deleteTemporal(String id) {

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery4 = "DELETE FROM temporal WHERE identificador=?";
        db.execSQL(selectQuery4, new Object[]{id});
        db.close();
    }

    /**
     * Removes all payment methods of one branch, so a fresh set can be inserted afterwards.
     */
    public void deleteSucursalFormasPago(String id_sucursal) {
        SQLiteDatabase SqlDb = this.getWritableDatabase();
        String SqlDetele = "DELETE FROM sucursal_forma_pago WHERE id_sucursal=?";
        SqlDb.execSQL(SqlDetele, new Object[]{id_sucursal});
        SqlDb.close();
    }

    /**
     * Sums the base price of every product unit in the cart for this branch: only link rows with
     * an empty opcion_carrito count, and valor must be integer text. Example: two units of "8000"
     * and one of "5000" give 21000.
     */
    public int calculoPedido(String susursal) {
        int total = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT pc.valor,cpc.opcion_carrito FROM producto_carrito as pc,carrito as c,carrito_producto_carrito as cpc WHERE c.id=1 and cpc.carrito=c.id and cpc.producto_carrito=pc.id AND cpc.sucursal=?";

        Cursor c = db.rawQuery(selectQuery4, new String[]{susursal});
        if (c.moveToFirst()) {
            do {
                if (c.getString(1).length() == 0) {
                    total += Integer.parseInt(c.getString(0));
                }
            } while (c.moveToNext());
        }
        return total;
    }

    /**
     * Extra charge for one cart product. The subquery turns the link row id into its
     * producto_carrito, the outer query counts units per option, and each option with more units
     * than it includes adds (units − included) × price_extra.
     */
    public int calculoPedidoConExtraPorProducto(String susursal, String idCarrito) {
        int total = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT cpc.opcion_carrito, COUNT(cpc.opcion_carrito), cpc.producto_carrito FROM carrito_producto_carrito as cpc WHERE cpc.sucursal=?"
                + " and cpc.producto_carrito=(SELECT producto_carrito FROM carrito_producto_carrito WHERE id=?) GROUP BY opcion_carrito";

        Cursor o = db.rawQuery(selectQuery4, new String[]{susursal, idCarrito});
        if (o.moveToFirst()) {
            do {
                // The group with an empty opcion_carrito is the product line itself and carries no
                // option charge.
                if (!o.getString(0).equals("")) {
                    int num = Integer.parseInt(o.getString(1));

                    String selectQuery = "SELECT included,price_extra FROM opcion_carrito WHERE idProductoCarrito=? AND idExtra=? LIMIT 1";
                    Cursor c = db.rawQuery(selectQuery, new String[]{o.getString(2), o.getString(0)});

                    if (c.moveToFirst()) {
                        do {
                            int include = Integer.parseInt(c.getString(0));
                            int priceExtra = Integer.parseInt(c.getString(1));
                            // Example: option 7 chosen 3 times with included 1 and price_extra 500
                            // adds (3−1)×500 = 1000; 1 unit or fewer adds nothing.
                            if (num > include) {
                                total += (num - include) * priceExtra;
                            }
                        } while (c.moveToNext());
                    }
                }
            } while (o.moveToNext());
        } else {
            total = 0;
        }
        return total;
    }

    /**
     * Extra charge for the whole cart of a branch. Grouping by product row and option counts units
     * per product separately, so each product's included allowance applies on its own. Example:
     * two cart products each with option 7 twice, included 1 and price_extra 300, give 300 + 300 =
     * 600.
     */
    public int calculoPedidoConExtra(String susursal) {
        int total = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT cpc.opcion_carrito, COUNT(cpc.opcion_carrito) FROM carrito_producto_carrito as cpc WHERE cpc.sucursal=?"
                + " GROUP BY cpc.producto_carrito, cpc.opcion_carrito";

        Cursor o = db.rawQuery(selectQuery4, new String[]{susursal});
        if (o.moveToFirst()) {
            do {
                if (!o.getString(0).equals("")) {
                    int num = Integer.parseInt(o.getString(1));

                    // opcion_carrito holds a row per unit chosen: one row gives the option's terms.
                    String selectQuery = "SELECT included,price_extra FROM opcion_carrito WHERE idExtra LIKE ? LIMIT 1";
                    // LIKE without wildcards matches the option id as a case-insensitive equality
                    // for ASCII text; the row chosen may belong to any cart product carrying that
                    // option.
                    Cursor c = db.rawQuery(selectQuery, new String[]{o.getString(0)});

                    if (c.moveToFirst()) {
                        do {
                            int include = Integer.parseInt(c.getString(0));
                            int priceExtra = Integer.parseInt(c.getString(1));
                            if (num > include) {
                                total += (num - include) * priceExtra;
                            }
                        } while (c.moveToNext());
                    }
                }
            } while (o.moveToNext());
        } else {
            total = 0;
        }
        return total;
    }

    /**
     * Lists the product units of the branch's cart, one per base link row. Each Producto gets the
     * link row id through setId_carrito, which deleteItemCarrito and
     * calculoPedidoConExtraPorProducto take as their key.
     */
    public ArrayList<Producto> itemsCarrito(String sucursal) {
        ArrayList<Producto> productos = new ArrayList<Producto>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT pc.valor,pc.nombre,cpc.id FROM producto_carrito as pc,carrito as c,carrito_producto_carrito as cpc WHERE c.id=1 and cpc.carrito=c.id and cpc.producto_carrito=pc.id AND cpc.sucursal=?"
                + " and opcion_carrito=\"\" ";

        Cursor c = db.rawQuery(selectQuery4, new String[]{sucursal});

        if (c.moveToFirst()) {
            Producto producto;
            do {
                producto = new Producto(c.getString(1), c.getString(0));
                producto.setId_carrito(c.getString(2));
                productos.add(producto);
            } while (c.moveToNext());
        }
        return productos;
    }

    /**
     * Takes a link row id, finds its producto_carrito, then removes every link row of that product
     * (the base line and all option units), its copied options and the product row itself. The
     * lookup must run first because the deletes key on the value it reads.
     */
    public void deleteItemCarrito(String id) {
        String idItemCarrito = "";
        ArrayList<Detalle> productos = new ArrayList<Detalle>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT producto_carrito FROM carrito_producto_carrito WHERE id = ?"
                + " GROUP BY id LIMIT 1";
        Cursor c = db.rawQuery(selectQuery, new String[]{id});
        if (c.moveToFirst()) {
            do {
                idItemCarrito = c.getString(0);
            } while (c.moveToNext());
        }
        selectQuery = "DELETE FROM carrito_producto_carrito WHERE producto_carrito= ?";
        db.execSQL(selectQuery, new Object[]{idItemCarrito});

        selectQuery = "DELETE FROM opcion_carrito WHERE idProductoCarrito=?";
        db.execSQL(selectQuery, new Object[]{idItemCarrito});

        selectQuery = "DELETE FROM producto_carrito WHERE id=?";
        db.execSQL(selectQuery, new Object[]{idItemCarrito});


    }

    /**
     * Grouping by the unique id gives every group a COUNT of 1, so each unit comes back as its own
     * Detalle, built from producto_carrito, that count, and the link row id.
     */
    public ArrayList<Detalle> datosPedido(String sucursal) {
        ArrayList<Detalle> productos = new ArrayList<Detalle>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT COUNT(id), producto_carrito,id FROM carrito_producto_carrito WHERE opcion_carrito=\"\" AND sucursal=? GROUP BY id";

        Cursor c = db.rawQuery(selectQuery4, new String[]{sucursal});
        Detalle producto;

        if (c.moveToFirst()) {
            do {
                producto = new Detalle(c.getString(1), c.getString(0), c.getString(2));
                productos.add(producto);
            } while (c.moveToNext());
        }
        return productos;
    }

    /**
     * Returns the option-unit link rows of one producto_carrito row: option id, product row and
     * link row id for each.
     */
    public ArrayList<Detalle> datosPedidoExtra(String idproducto) {
        ArrayList<Detalle> productos = new ArrayList<Detalle>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT opcion_carrito, producto_carrito, id FROM carrito_producto_carrito WHERE opcion_carrito!=\"\" and producto_carrito=?";

        Cursor c = db.rawQuery(selectQuery4, new String[]{idproducto});
        Detalle producto;

        if (c.moveToFirst()) {
            do {
                producto = new Detalle();
                producto.setOpcion(c.getString(0));
                producto.setProducto(c.getString(1));
                producto.setId_item_carrito(c.getString(2));
                productos.add(producto);
            } while (c.moveToNext());
        }
        return productos;
    }

    /**
     * Drops and recreates the five cart tables; dropping also removes their AUTOINCREMENT
     * counters, so new ids start over at 1. The header row is gone too, so insertCarrito is needed
     * before the joins on c.id=1 match again.
     */
    public void borrarCarrito() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(SQL_DELETE_CARRITO);
        db.execSQL(SQL_DELETE_PRODUCTO_CARRITO);
        db.execSQL(SQL_DELETE_CARRITO_PRODUCTO_CARRITO);
        db.execSQL(SQL_DELETE_EXTRA_CARRITO);
        db.execSQL(SQL_DELETE_OPCION_CARRITO);

        db.execSQL(SQL_CREATE_CARRITO);
        db.execSQL(SQL_CREATE_PRODUCTO_CARRITO);
        db.execSQL(SQL_CREATE_CARRITO_PRODUCTO_CARRITO);
        db.execSQL(SQL_CREATE_EXTRA_CARRITO);
        db.execSQL(SQL_CREATE_OPCION_CARRITO);
    }

    /**
     * Clears order history by dropping and recreating both order tables, which lets insertPedido
     * reuse server ids without key clashes.
     */
    public void borrarPedidos() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(SQL_DELETE_PEDIDO);
        db.execSQL(SQL_DELETE_DETALLE_PEDIDO);

        db.execSQL(SQL_CREATE_PEDIDO);
        db.execSQL(SQL_CREATE_DETALLE_PEDIDO);
        db.close();
    }

    /**
     * Drops and recreates user, address, order, order-line and favourite tables; catalog and cart
     * tables are left as they are.
     */
    public void cerrarSesion() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(SQL_DELETE_USER);
        db.execSQL(SQL_DELETE_DIRECCION);
        db.execSQL(SQL_DELETE_PEDIDO);
        db.execSQL(SQL_DELETE_DETALLE_PEDIDO);
        db.execSQL(SQL_DELETE_FAVORITO);

        db.execSQL(SQL_CREATE_USUARIO);
        db.execSQL(SQL_CREATE_PEDIDO);
        db.execSQL(SQL_CREATE_DIRECCION);
        db.execSQL(SQL_CREATE_DETALLE_PEDIDO);
        db.execSQL(SQL_CREATE_FAVORITO);

        db.close();
    }

    /**
     * Sets the abierto flag of one restaurant by id; informacionRestaurante and listaRestaurantes
     * read it back.
     */
    public void updateEstatusRestaurante(String estatus, String rest) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "UPDATE restaurante SET abierto=? WHERE id=?";

        db.execSQL(selectQuery4, new Object[]{estatus, rest});
    }

    /**
     * Sets the abierto flag of one branch by id; the branch lists and sucursalPorId read it back.
     */
    public void updateEstatusSucursal(String estatus, String sucursal) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery5 = "UPDATE sucursal SET abierto=? WHERE id=?";

        db.execSQL(selectQuery5, new Object[]{estatus, sucursal});
    }

    /**
     * Overwrites the quantity of every scratch row with this identificador; none change if the key
     * is absent.
     */
    public void updateTemporal(String id, String cantidad) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery5 = "UPDATE temporal SET cantidad=? WHERE identificador= ?";

        db.execSQL(selectQuery5, new Object[]{cantidad, id});
    }

    /**
     * Returns every scratch row as identificador and quantity pairs.
     */
    public ArrayList<Temporal> temporal() {
        ArrayList<Temporal> temporal = new ArrayList<Temporal>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT identificador,cantidad FROM temporal";

        Cursor c = db.rawQuery(selectQuery4, null);
        Temporal producto;

        if (c.moveToFirst()) {
            do {
                producto = new Temporal(c.getString(0), c.getString(1));
                temporal.add(producto);
            } while (c.moveToNext());
        }
        return temporal;
    }

    /**
     * Ciudad takes id, name, idArea, so the SELECT's first two columns are passed swapped.
     */
    public ArrayList<Ciudad> ciudades() {
        ArrayList<Ciudad> ciudades = new ArrayList<Ciudad>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT name,id,idArea FROM ciudad";

        Cursor c = db.rawQuery(selectQuery4, null);
        Ciudad ciudad;

        if (c.moveToFirst()) {
            do {
                ciudad = new Ciudad(c.getString(1), c.getString(0), c.getString(2));
                ciudades.add(ciudad);
            } while (c.moveToNext());
        }
        return ciudades;
    }

    /**
     * Returns the cities of one area, built from id, name and area id in the order the query lists
     * them.
     */
    public ArrayList<Ciudad> getCiudadesArea(String idArea) {
        ArrayList<Ciudad> ciudades = new ArrayList<Ciudad>();
        SQLiteDatabase SqlDb = this.getReadableDatabase();
        String selectAreaCitys = "SELECT id, name, idArea FROM ciudad WHERE idArea=?";
        Cursor cAreaCitys = SqlDb.rawQuery(selectAreaCitys, new String[]{idArea});
        if (cAreaCitys.moveToFirst()) {
            Ciudad ciudad;
            do {
                ciudad = new Ciudad(cAreaCitys.getString(0), cAreaCitys.getString(1), cAreaCitys.getString(2));
                ciudades.add(ciudad);
            } while (cAreaCitys.moveToNext());
        }
        return ciudades;
    }

    /**
     * Unlike obtenerBigCiudades, no placeholder is added; BigCiudad gets id then name, swapped
     * from the SELECT order.
     */
    public ArrayList<BigCiudad> bigCiudades() {
        ArrayList<BigCiudad> listaBigCiudades = new ArrayList<BigCiudad>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "SELECT name,id FROM bigCiudad";

        Cursor c = db.rawQuery(selectQuery4, null);
        BigCiudad area;

        if (c.moveToFirst()) {
            do {
                area = new BigCiudad(c.getString(1), c.getString(0));
                listaBigCiudades.add(area);
            } while (c.moveToNext());
        }
        return listaBigCiudades;
    }

    /**
     * Empties the scratch table by dropping and recreating it, which also restarts its
     * autoincrement ids.
     */
    public void limpiarTemporal() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(SQL_DELETE_TEMPORAL);
        db.execSQL(SQL_CREATE_TEMPORAL);
    }

    /**
     * Binds in placeholder order: address text, first name, last name, then the user id for the
     * WHERE clause.
     */
    public void updateLocatUsuario(String locat, String id, String nombre, String apellido) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery4 = "UPDATE usuario SET direccion=?, name=?, lastname=? WHERE id=?";
        db.execSQL(selectQuery4, new Object[]{locat, nombre, apellido, id});
    }

    /**
     * True when the named restaurant category is already linked to this restaurant, found by
     * joining the link table to the category names.
     */
    public boolean existeCategoriaResRestaurante(String categoria, String restaurante) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery4 = "SELECT cr.id FROM categoriares_restaurante as cr, categoria_restaurante as c WHERE c.name=?"
                + " and cr.restaurante=? and c.id=cr.categoriares";
        boolean existe = false;
        Cursor c = db.rawQuery(selectQuery4, new String[]{String.valueOf(categoria), String.valueOf(restaurante)});
        if (c.moveToFirst())
            existe = true;
        return existe;
    }
}
