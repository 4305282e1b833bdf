/*
 * Holds the table and column names of the app's local SQLite database as compile-time string
 * constants, with one nested class per table. Other code builds SQL from these names instead of
 * writing literals; AboutFragment, for example, recreates the about table from ABOUT's fields.
 * Every nested class implements BaseColumns. Every one except SUCURSAL_FORMA_PAGO redeclares _ID,
 * which hides the interface's "_id", so C._ID gives the redeclared string. A Java field name and
 * its column string often differ, so SQL text has to use the constant's value, not the field name.
 */
package Persistencia;

import android.provider.BaseColumns;

/**
 * Define un esquema que puede contener SQLite y que es más fácil de actualizar, editar y modificar.
 */
public final class RenridexContract {

    /**
     * All members are static, so nothing needs an instance. The class is final and cannot be
     * subclassed, but this public constructor still allows empty instances to be created.
     */
    public RenridexContract(){
    }

    //Define las columnas de la tabla usuario
    public static abstract class USER implements BaseColumns {
        /**
         * These constants are static final String literals, so the compiler copies their values
         * into each class that uses them; after a value changes, every user must be rebuilt.
         */
        public static final String TABLE_NAME = "usuario";
        /**
         * USER._ID hides BaseColumns._ID, so USER._ID is "id" while BaseColumns._ID stays "_id";
         * the two strings name different columns.
         */
        public static final String _ID = "id";
        public static final String NAME = "name";
        public static final String LASTNAME = "lastname";
        public static final String EMAIL = "email";
        /**
         * token_a and token_b are two separate columns beside session; the contract fixes only
         * their names, not their types or contents.
         */
        public static final String TOKEN_A = "token_a";
        public static final String TOKEN_B = "token_b";
        public static final String SESSION = "session";
        public static final String DIRECCION = "direccion";
        public static final String FOTO = "foto";
    }

    //Define las columnas de la tabla about
    public static abstract class ABOUT implements BaseColumns {
        /**
         * AboutFragment drops and recreates this table and then inserts one row on each successful
         * fetch, using these constants for the column names.
         */
        public static final String TABLE_NAME = "about";
        public static final String _ID = "id";
        public static final String MEDIA = "media";
        public static final String TERMS = "terms";
        public static final String FACEBOOK = "facebook";
        public static final String TWITTER = "twitter";
        public static final String INSTAGRAM = "instagram";
        public static final String GOOGLE = "google";
        /**
         * This field has the same name as its enclosing class. Inside ABOUT the simple name ABOUT
         * means this field, so code outside spells it RenridexContract.ABOUT.ABOUT.
         */
        public static final String ABOUT = "about";
        public static final String HOW = "how";
        public static final String FAQ = "faq";
        public static final String RS = "rs";
        public static final String CONTACT = "contact";
        public static final String PRIV = "priv";
    }

    //Define las columnasde la tabla ciudad
    public static abstract class CIUDAD implements BaseColumns {
        public static final String TABLE_NAME = "ciudad";
        public static final String _ID = "id";
        public static final String NAME = "name";
        /**
         * The column is stored as idArea in mixed case; SQLite matches unquoted identifiers
         * without regard to case, so idarea in hand-written SQL names the same column.
         */
        public static final String _IDAREA = "idArea";
    }

    //Define las columnas de la tabla bigCiudad
    public static abstract class BIGCIUDAD implements BaseColumns {
        /**
         * bigCiudad is the only table here with a ready-made query. SELECT_BIGCIUDAD concatenates
         * to "SELECT id,  name FROM bigCiudad", with two spaces after the comma, which SQLite
         * ignores. It returns both columns of every row with no WHERE or ORDER BY, so the row
         * order is not fixed.
         */
        public static final String TABLE_NAME = "bigCiudad";
        public static final String _ID = "id";
        public static final String NAME = "name";
        // Uso - CONSULTAS
        public static final String SELECT_BIGCIUDAD = "SELECT " + _ID + ", "
                + " " + NAME + " FROM " + TABLE_NAME;
    }

    //Defin las columnas de la tabla categoria
    public static abstract class CATEGORIA implements BaseColumns {
        /**
         * CATEGORIA and SUBCATEGORIA share the name and slug column strings; CATEGORIA adds
         * picture, while SUBCATEGORIA adds parent and icon.
         */
        public static final String TABLE_NAME = "categoria";
        public static final String _ID = "id";
        public static final String NAME = "name";
        public static final String SLUG = "slug";
        public static final String PICTURE = "picture";
    }

    //Defin las columnas de la tabla subcategoria
    public static abstract class SUBCATEGORIA implements BaseColumns {
        public static final String TABLE_NAME = "subcategoria";
        public static final String _ID = "id";
        public static final String NAME = "name";
        public static final String SLUG = "slug";
        public static final String PARENT = "parent";
        public static final String ICON = "icon";
    }

    //Defin las columnas de la tabla bannerbuscar
    public static abstract class BANNERBUSCAR implements BaseColumns {
        /**
         * bannerbuscar has only two columns, its id and picture.
         */
        public static final String TABLE_NAME = "bannerbuscar";
        public static final String _ID = "id";
        public static final String PICTURE = "picture";
    }

    //Defin las columnas de la tabla restaurante
    public static abstract class RESTAURANTE implements BaseColumns {
        public static final String TABLE_NAME = "restaurante";
        public static final String _ID = "id";
        /**
         * RESTAURANTE.NOMBRE maps to the column name, not nombre, as do SUCURSAL.NOMBRE and
         * CATEGORIARES.NOMBRE. PRODUCTO, EXTRA, OPCION and the carrito tables map NOMBRE to
         * nombre, so pick the column through the constant.
         */
        public static final String NOMBRE = "name";
        public static final String PICTURE = "picture";
        public static final String ISNEW = "isnew";
        public static final String SUCURSALDEF = "sucursaldef";
        public static final String ABIERTO = "abierto";
        public static final String SLUG = "slug";
        public static final String LOGO = "logo";
    }

    //Defin las columnas de la tabla categoriares
    public static abstract class CATEGORIARES implements BaseColumns {
        /**
         * The Java class is CATEGORIARES, but its table is categoria_restaurante. The next class's
         * table is categoriares_restaurante, and the two strings are easy to confuse, so refer to
         * tables only through TABLE_NAME.
         */
        public static final String TABLE_NAME = "categoria_restaurante";
        public static final String _ID = "id";
        public static final String NOMBRE = "name";
    }

    //Defin las columnas de la tabla categoriares_restaurant
    public static abstract class CATEGORIARES_RESTAURANTE implements BaseColumns {
        public static final String TABLE_NAME = "categoriares_restaurante";
        public static final String _ID = "id";
        /**
         * Besides its own id, each row has one column named categoriares and one named
         * restaurante.
         */
        public static final String CATEGORIARES = "categoriares";
        public static final String RESTAURANTE = "restaurante";
    }

    //Defin las columnas de la tabla surcursal_producto
    public static abstract class SUCURSAL_PRODUCTO implements BaseColumns {
        /**
         * sucursal_producto has its own id plus a sucursal column and a producto column.
         */
        public static final String TABLE_NAME = "sucursal_producto";
        public static final String _ID = "id";
        public static final String SUCURSAL = "sucursal";
        public static final String PRODUCTO = "producto";
    }

    //Defin las columnas de la tabla sucursal
    public static abstract class SUCURSAL implements BaseColumns {
        public static final String TABLE_NAME = "sucursal";
        public static final String _ID = "id";
        public static final String NOMBRE = "name";
        public static final String RESTAURANTE = "restaurante";
        public static final String TELEFONO = "telefono";
        public static final String ICON = "icon";
        public static final String PICTURE = "picture";
        public static final String DELIVERY = "delivery";
        public static final String CIUDAD = "ciudad";
        public static final String TIEMPO_ENTREGA = "tiempo_entrega";
        public static final String DIRECCION = "direccion";
        public static final String ABIERTO = "abierto";
        public static final String MINIMO = "minimo";
        /**
         * The Java name DISCOUNT maps to the column descuento here, while PEDIDO.DISCOUNT maps to
         * discount.
         */
        public static final String DISCOUNT = "descuento";
        public static final String SLUG = "slug";
        /**
         * The contract gives only the names latitud and longitud; the storage type is set wherever
         * the sucursal table is created.
         */
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String PAIS = "pais";
        public static final String DISTRITO = "distrito";
    }

    //Defin las colunmas de la tabla sucursal_forma_pago
    public static abstract class SUCURSAL_FORMA_PAGO implements BaseColumns {
        public static final String TABLE_NAME = "sucursal_forma_pago";
        /**
         * This class declares ID rather than _ID. SUCURSAL_FORMA_PAGO._ID therefore still resolves
         * to the inherited BaseColumns value "_id", while SUCURSAL_FORMA_PAGO.ID is "id", and the
         * two name different columns.
         */
        public static final String ID = "id";
        public static final String ID_SUCURSAL = "id_sucursal";
        public static final String ID_TPAGO = "id_tpago";
        public static final String TPAGO = "tpago";
        public static final String ICONO = "icono";
    }

    //Defin las columnas de la tabla direccion
    public static abstract class DIRECCION implements BaseColumns {
        public static final String TABLE_NAME = "direccion";
        public static final String _ID = "id";
        public static final String USUARIO = "usuario";
        /**
         * The column string is direcciontext, not the table name direccion; USER.DIRECCION and
         * SUCURSAL.DIRECCION, by contrast, are plain direccion.
         */
        public static final String DIRECCION = "direcciontext";
        /**
         * ID_CIUDAD and CIUDAD are two distinct columns, idciudad and ciudad, and both are kept in
         * a direccion row.
         */
        public static final String ID_CIUDAD = "idciudad";
        public static final String CIUDAD = "ciudad";
        public static final String BARRIO = "barrio";
        public static final String REFERENCIA = "referencia";
        public static final String CELULAR = "celular";
        public static final String TELEFONO = "telefono";
    }

    //Define las columnas de la tabla producto
    public static abstract class PRODUCTO implements BaseColumns {
        public static final String TABLE_NAME = "producto";
        public static final String _ID = "id";
        public static final String NOMBRE = "nombre";
        public static final String DESCRIPCION = "descripcion";
        public static final String VALOR = "valor";
        /**
         * The column string categoria_producto equals the CATEGORIA_PRODUCTO table name below;
         * here it names a column of producto, not the table.
         */
        public static final String CATEGORIA_PRODUCTO = "categoria_producto";
    }

    //Defin las columnas de la tabla categoria_producto
    public static abstract class CATEGORIA_PRODUCTO implements BaseColumns {
        public static final String TABLE_NAME = "categoria_producto";
        public static final String _ID = "id";
        public static final String NOMBRE = "nombre";
    }

    //Define las columnas de la tabla extra
    public static abstract class EXTRA implements BaseColumns {
        public static final String TABLE_NAME = "extra";
        /**
         * EXTRA._ID is id_extra, not id, and OPCION._ID is id_opcion. Their carrito counterparts,
         * EXTRA_CARRITO and OPCION_CARRITO, use plain id.
         */
        public static final String _ID = "id_extra";
        public static final String NOMBRE = "nombre";
        /**
         * The show, max, min and inc column strings are repeated exactly in EXTRA_CARRITO.
         */
        public static final String SHOW = "show";
        public static final String MAX = "max";
        public static final String MIN = "min";
        public static final String INC = "inc";
    }

    //Define las columnas de la tabla extra_producto
    //*Extra_producto depende de extra y producto
    public static abstract class EXTRA_PRODUCTO implements BaseColumns {
        /**
         * extra_producto has its own id plus columns named extra and producto.
         */
        public static final String TABLE_NAME = "extra_producto";
        public static final String _ID = "id";
        public static final String EXTRA = "extra";
        public static final String PRODUCTO = "producto";
    }

    //Define las columnas de la tabla extra_opcion
    // *Extra_opcion depende de extra y opcion
    public static abstract class EXTRA_OPCION implements BaseColumns{
        /**
         * extra_opcion has its own id plus columns named extra and opcion.
         */
        public static final String TABLE_NAME = "extra_opcion";
        public static final String _ID = "id";
        public static final String EXTRA = "extra";
        public static final String OPCION = "opcion";
    }

    //Define las columnas de la tabla opcion
    public static abstract class OPCION implements BaseColumns {
        public static final String TABLE_NAME = "opcion";
        public static final String _ID = "id_opcion";
        public static final String NOMBRE = "nombre";
        public static final String INCLUDED = "included";
        public static final String EXTRA = "extra";
        public static final String PRICE_ADD = "price_add";
        public static final String PRICE_EXTRA = "price_extra";
        /**
         * The column is defaultTxt because a bare default would be an SQL keyword and would need
         * quoting in every statement. OPCION_CARRITO.DEFAULT uses the same string.
         */
        public static final String DEFAULT = "defaultTxt";
    }

    //Define las columnas de la tabla pedido
    public static abstract class PEDIDO implements BaseColumns {
        public static final String TABLE_NAME = "pedido";
        public static final String _ID = "id";
        public static final String FECHA = "fecha";
        public static final String REST = "rest";
        public static final String TOTAL = "total";
        public static final String DELIVERY = "delivery";
        public static final String DISCOUNT = "discount";
        public static final String STATUS = "status";
        /**
         * RESTAURANTE_SLUG and RESTAURANTE_URL map to the shorter column names rest_slug and
         * rest_url.
         */
        public static final String RESTAURANTE_SLUG = "rest_slug";
        public static final String RESTAURANTE_URL = "rest_url";
        /**
         * is_favorite is a column of pedido and is separate from the favorito table below.
         */
        public static final String IS_FAVORITE = "is_favorite";
    }

    //Define las columnas de la tabla detalle_pedido
    public static abstract class DETALLE_PEDIDO implements BaseColumns {
        public static final String TABLE_NAME = "detalle_pedido";
        public static final String _ID = "id";
        public static final String PEDIDO = "pedido";
        public static final String NOMBRE = "nombre";
        public static final String CANTIDAD = "cantidad";
        public static final String PRECIO = "precio";
    }

    //Define las columnas de la tabla favorito
    public static abstract class FAVORITO implements BaseColumns{
        /**
         * Each favorito row holds rest, nombre, logo and slug beside its own id.
         */
        public static final String TABLE_NAME = "favorito";
        public static final String _ID = "id";
        public static final String REST = "rest";
        public static final String NOMBRE = "nombre";
        public static final String LOGO = "logo";
        public static final String SLUG = "slug";
    }

    //Define las columnas de la tabla carrito
    public static abstract class CARRITO implements BaseColumns{
        public static final String TABLE_NAME = "carrito";
        public static final String _ID = "id";
        public static final String NOMBRE = "nombre";
    }

    //Define las columnas de la tabla carrito_producto_carrito
    public static abstract class CARRITO_PRODUCTO_CARRITO implements BaseColumns{
        /**
         * carrito_producto_carrito has columns carrito, sucursal, producto_carrito and
         * opcion_carrito. The last two are the same strings as the PRODUCTO_CARRITO and
         * OPCION_CARRITO table names.
         */
        public static final String TABLE_NAME = "carrito_producto_carrito";
        public static final String _ID = "id";
        public static final String CARRITO = "carrito";
        public static final String SUCURSAL = "sucursal";
        public static final String PRODUCTO_CARRITO = "producto_carrito";
        public static final String OPCION_CARRITO = "opcion_carrito";
    }

    //Define las columnas de la tabla producto_carrito
    public static abstract class PRODUCTO_CARRITO implements BaseColumns{
        public static final String TABLE_NAME = "producto_carrito";
        public static final String _ID = "id";
        /**
         * PRODUCTO_CARRITO repeats PRODUCTO's nombre, descripcion and valor, and adds an
         * id_producto column beside its own id.
         */
        public static final String ID_PRODUCTO = "id_producto";
        public static final String NOMBRE = "nombre";
        public static final String DESCRIPCION = "descripcion";
        public static final String VALOR = "valor";
    }

    //Define las columnas de la tabla extra_carrito
    public static abstract class EXTRA_CARRITO implements BaseColumns{
        /**
         * These are the same columns as EXTRA, except that _ID here is id instead of id_extra.
         */
        public static final String TABLE_NAME = "extra_carrito";
        public static final String _ID = "id";
        public static final String NOMBRE = "nombre";
        public static final String SHOW = "show";
        public static final String MAX = "max";
        public static final String MIN = "min";
        public static final String INC = "inc";
    }

    //Define las columnas de la tabla opcion_carrito
    public static abstract class OPCION_CARRITO implements BaseColumns{
        /**
         * This class repeats OPCION's columns, adds idExtra and idProductoCarrito, and uses id
         * instead of id_opcion.
         */
        public static final String TABLE_NAME = "opcion_carrito";
        public static final String _ID = "id";
        public static final String ID_EXTRA = "idExtra";
        public static final String ID_PRODUCTO_EN_CARRITO = "idProductoCarrito";
        public static final String NOMBRE = "nombre";
        public static final String INCLUDED = "included";
        public static final String EXTRA = "extra";
        /**
         * Unlike every other field here, this one has no public modifier, so only classes in
         * package Persistencia can read OPCION_CARRITO.PRICE_ADD.
         */
        static final String PRICE_ADD = "price_add";
        public static final String PRICE_EXTRA = "price_extra";
        public static final String DEFAULT = "defaultTxt";
    }

    /**
     * temporal holds cantidad and identificador beside its id.
     */
    public static abstract class TEMPORAL implements BaseColumns{
        public static final String TABLE_NAME = "temporal";
        public static final String _ID = "id";
        public static final String CANTIDAD = "cantidad";
        public static final String IDENTIFICADOR = "identificador";
    }
}
