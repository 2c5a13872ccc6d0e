package helpers

import adapters.FunctionWrapper
import android.content.Context
import common.StoreSnapshot
import function.types.OneArgFunction
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A preferences store kept in one file under the app's files directory.
 */
class PreferencesStore(private val file: File, private val corruptionHandler: FunctionWrapper) {
    private var current: StoreSnapshot? = null

    @Synchronized
    fun data(): StoreSnapshot {
        current?.let { return it }
        val loaded = if (!file.exists()) {
            StoreSnapshot(emptyMap())
        } else {
            try {
                file.inputStream().use { ObjectInputStream(it).readObject() as StoreSnapshot }
            } catch (e: Exception) {
                val replacement = corruptionHandler.handle(e) as StoreSnapshot
                write(replacement)
                replacement
            }
        }
        current = loaded
        return loaded
    }

    /** Hands a copy of the preferences to transform, then stores and returns the result. */
    @Synchronized
    fun edit(transform: OneArgFunction): StoreSnapshot {
        val values = LinkedHashMap(data().values)
        transform.invoke(values)
        val next = StoreSnapshot(values)
        write(next)
        current = next
        return next
    }

    private fun write(snapshot: StoreSnapshot) {
        file.parentFile?.mkdirs()
        ObjectOutputStream(file.outputStream()).use { it.writeObject(snapshot) }
    }
}

object DigestUtils {
    private val stores = HashMap<String, PreferencesStore>()

    /**
     * The delegate of a context's store of the given name: one store per name in the process.
     * Migrations run on first use.
     */
    @JvmStatic
    fun preferencesStore(
        name: String,
        corruptionHandler: FunctionWrapper,
        produceMigrations: OneArgFunction,
        mask: Int
    ): ReadOnlyProperty<Context, PreferencesStore> = ReadOnlyProperty { context: Context, _: KProperty<*> ->
        synchronized(stores) {
            stores.getOrPut(name) {
                val store = PreferencesStore(File(context.applicationContext.filesDir, "datastore/$name.preferences"), corruptionHandler)
                for (migration in produceMigrations.invoke(context.applicationContext) as List<*>) {
                    store.edit(migration as OneArgFunction)
                }
                store
            }
        }
    }

    /** Whether the app may use Bluetooth connections (Android 12's connect permission). */
    @JvmStatic
    fun hasConnectPermission(context: Context): Boolean = com.jieli.bluetooth.utils.CommonUtil.checkHasConnectPermission(context)
}
