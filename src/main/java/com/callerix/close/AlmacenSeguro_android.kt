package com.callerix.close

/**
 * Actual Android de [almacenSeguro]. Usa el [ContextoApp.contexto] de la app.
 * Si aún no hay contexto, el almacén no persiste nada y el token vive solo en
 * memoria de la sesión.
 */
fun almacenSeguro(): AlmacenSeguro = AlmacenAndroid(ContextoApp.contexto)
