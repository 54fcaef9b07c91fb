// Stand-in for the analytics SDK's Gson adapters (the SDK is not served). Kind 1 reads and writes a
// CustomJsonType as the JSON value it holds; kind 2 writes an ExponeaEvent as its type, timestamp and
// properties and reads it back.
package com.dorsalin.sdk.repository

import analytics.ExponeaEvent
import app.json.CustomJsonType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class GsonAdapter(private val kind: Int) : JsonSerializer<Any>, JsonDeserializer<Any> {

    override fun serialize(src: Any, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        if (kind == 1) {
            context.serialize((src as CustomJsonType).value)
        } else {
            val event = src as ExponeaEvent
            JsonObject().apply {
                addProperty("type", event.type)
                addProperty("timestamp", event.timestamp)
                add("properties", context.serialize(event.properties))
            }
        }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any =
        if (kind == 1) {
            CustomJsonType(context.deserialize<Any?>(json, Any::class.java))
        } else {
            val event = json.asJsonObject
            ExponeaEvent(
                event.get("type").asString,
                event.get("timestamp").asDouble,
                context.deserialize(event.get("properties"), HashMap::class.java) ?: HashMap()
            )
        }
}
