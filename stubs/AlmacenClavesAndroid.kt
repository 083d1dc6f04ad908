/**
 * Stand-in del almacén de claves del teléfono ("AndroidKeyStore"), que Robolectric no tiene: un
 * proveedor JCA con ese nombre que guarda las claves en memoria; el cifrado AES/GCM lo hace el JDK.
 * El lanzador y las pruebas lo instalan antes de arrancar MainActivity, como lo haría el sistema.
 */
package com.callerix.close.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.junit.rules.ExternalResource
import org.junit.rules.TestRule

object AlmacenClavesAndroid {
    const val NOMBRE = "AndroidKeyStore"

    /** Las claves por alias, en memoria. */
    internal val claves = mutableMapOf<String, SecretKey>()

    /**
     * Instala un almacén vacío. La lista de proveedores es una por JVM y cada prueba de Robolectric
     * tiene su propio cargador de clases: se quita el anterior por nombre antes de añadirlo.
     */
    fun instalar() {
        claves.clear()
        Security.removeProvider(NOMBRE)
        Security.addProvider(Proveedor())
    }

    /** Regla que lo instala antes de las reglas que arrancan la actividad. */
    fun regla(): TestRule = object : ExternalResource() {
        override fun before() = instalar()
    }

    class Proveedor : Provider(NOMBRE, "1.0", "Almacén de claves en memoria") {
        init {
            put("KeyStore.$NOMBRE", Almacen::class.java.name)
            put("KeyGenerator.AES", GeneradorAes::class.java.name)
        }
    }

    /** El almacén: solo da las claves que guardó el generador. */
    class Almacen : KeyStoreSpi() {
        override fun engineLoad(flujo: InputStream?, clave: CharArray?) {}
        override fun engineContainsAlias(alias: String) = alias in claves
        override fun engineGetKey(alias: String, clave: CharArray?): Key? = claves[alias]
        override fun engineIsKeyEntry(alias: String) = alias in claves
        override fun engineDeleteEntry(alias: String) { claves.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(claves.keys.toList())
        override fun engineSize() = claves.size
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineSetKeyEntry(alias: String, key: Key, pw: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineStore(flujo: OutputStream?, clave: CharArray?) = throw UnsupportedOperationException()
    }

    /** Genera una clave AES aleatoria del tamaño pedido y la guarda con el alias de la especificación. */
    class GeneradorAes : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var azar = SecureRandom()

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            spec = params as KeyGenParameterSpec
            random?.let { azar = it }
        }
        override fun engineInit(random: SecureRandom) = throw UnsupportedOperationException()
        override fun engineInit(keysize: Int, random: SecureRandom) = throw UnsupportedOperationException()

        override fun engineGenerateKey(): SecretKey {
            val s = checkNotNull(spec) { "Falta KeyGenParameterSpec" }
            val bytes = ByteArray(s.keySize / 8).also(azar::nextBytes)
            return SecretKeySpec(bytes, "AES").also { claves[s.keystoreAlias] = it }
        }
    }
}
