package app.push

import java.io.Writer
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.json.JSONObject

/** Writes an object as a JSON object of its instance fields, as declared by the given type. */
class JsonCodec {
    fun write(value: Any?, type: Type, writer: Writer) {
        if (value == null) {
            writer.write("null")
            return
        }
        val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
        val json = JSONObject()
        for (field in raw.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
            field.isAccessible = true
            json.put(field.name, JSONObject.wrap(field.get(value)))
        }
        writer.write(json.toString())
    }
}
