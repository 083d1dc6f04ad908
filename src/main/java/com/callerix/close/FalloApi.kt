package com.callerix.close

// Error de la API con su código estable y un mensaje.
class FalloApi(val codigo: String, mensaje: String) : Exception(mensaje)
