package com.callerix.close.android;

/**
 * R es la clase generada automáticamente que nos da referencias indirectas a los
 * recursos en el proyecto.
 * Para acceder a los recursos, utilizar R.tipo_recurso.nombre_recurso
 */
public final class R {
    private R() {
    }

    public static final class style {
        public static int Theme_Totopo = 0x7f090009;


        private style() {
        }
    }
}
