/*
 * Static helpers with no state of their own: the object declares no fields, so each result comes
 * from the arguments and from the singletons called, such as Content, HttpExecutor and
 * ModulesProvider. The string helpers come in two kinds. Some build a new string or builder from
 * their arguments. Others append to a StringBuilder the caller owns and return its whole text, so
 * anything the builder already held is part of the result. The provider helpers call addAlgorithm
 * and then return a new builder, either empty or seeded with a prefix, so a caller can pass one
 * builder through a run of registrations. The eq helpers extend an ORMLite Where, such as one
 * taken from a builder that queryBuilderFor returns.
 */
package app.util

import android.content.SharedPreferences
import android.net.Uri
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.jalvibex.library.util.g
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardIconBuilder
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingResources
import com.evvinex.caredroid.careapp.utils.DriverLicenseParser
import com.googlecode.mp4parser.h264.read.CAVLCReader
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import com.paypal.android.sdk.ft

import io.card.payment.i18n.StringKey

import java.io.File
import java.io.IOException

import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1OctetString
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.asn1.ASN1TaggedObject
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider
import org.bouncycastle.math.ec.ECFieldElement
import org.bouncycastle.pqc.crypto.xmss.XMSSOid
import org.bouncycastle.util.Arrays
import org.bouncycastle.util.Pack
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Shared helpers for string building, arithmetic, preferences, queries,
 * logging and security provider registration.
 */
object SharedHelpers {

    /**
     * Subtracts first, then scales, then adds the offset: val1 5, val2 1, scale 2 and offset 3
     * give (5 - 1) * 2 + 3 = 11.
     */
    @JvmStatic
    fun scaleAndOffset(val1: Float, val2: Float, scale: Float, offset: Float): Float = (val1 - val2) * scale + offset

    fun sumOfFour(a: Int, b: Int, c: Int, d: Int): Int = a + b + c + d

    /**
     * The label passed to readUE is the three parts joined with no separator, e.g. "bit", 2,
     * "_flag" gives "bit2_flag"; the reader's result is returned unchanged.
     */
    fun readUeValue(prefix: String, index: Int, suffix: String, reader: CAVLCReader): Int = reader.readUE("$prefix$index$suffix")

    /**
     * Writes value as four bytes, least significant first, at buf[offset] to buf[offset + 3], then
     * returns a product that does not depend on the write, e.g. (2 + 3) * 4 = 20; an offset fewer
     * than four bytes from the end throws ArrayIndexOutOfBoundsException.
     */
    fun storeWordAndScale(buf: ByteArray, offset: Int, value: Int, addend: Int, base: Int, multiplier: Int): Int { Pack.intToLittleEndian(value, buf, offset); return (addend + base) * multiplier }

    /**
     * Does the same write as storeWordAndScale and adds extra after the multiply, e.g. (2 + 3) * 4
     * + 1 = 21.
     */
    fun storeWordAndScaleOffset(buf: ByteArray, offset: Int, value: Int, addend: Int, base: Int, multiplier: Int, extra: Int): Int { Pack.intToLittleEndian(value, buf, offset); return (addend + base) * multiplier + extra }

    /**
     * The byte offset uses integer division, e.g. index 3, times 8, divisor 2 gives 3 * 8 / 2 =
     * 12, and eight bytes are read from that offset, least significant first.
     */
    fun load64AtScaledIndex(index: Int, times: Int, divisor: Int, buf: ByteArray): Long = Pack.littleEndianToLong(buf, index * times / divisor)

    /**
     * Multiplies before adding, e.g. 2 * 3 + 4 + 5 = 15; Long overflow wraps around with no error.
     */
    fun multiplyAddLongs(a: Long, b: Long, c: Long, d: Long): Long = a * b + c + d

    /**
     * Starts a builder with the given (html) text, for callers that append more to it.
     */
    @JvmStatic
    fun styleHtml(text: String): StringBuilder = StringBuilder(text)

    /**
     * Calls append with action, then person.id, then endpoint, and only then build, so the request
     * is made from those parts in that order after whatever the builder already held.
     */
    @JvmStatic
    fun buildPersonRequest(builder: HttpRequest.Builder, action: String, person: Person, endpoint: String): HttpRequest {
        builder.append(action); builder.append(person.id); builder.append(endpoint); return builder.build()
    }

    /**
     * Runs the request through the shared HttpExecutor instance and returns its LinkedItems as
     * they are.
     */
    @JvmStatic
    fun executeRequest(request: HttpRequest): LinkedItems { return HttpExecutor.getInstance().execute(request) }

    /**
     * Looks the module up by name in the ModulesProvider singleton and returns that module's
     * settings.
     */
    @JvmStatic
    fun getModuleSettingsByName(name: String): ModuleLocalSettings = ModulesProvider.getInstance().get(name).getModuleSettings()

    /**
     * Fetches the DAO for clazz from the Content singleton and returns its query builder, with
     * Long ids.
     */
    @JvmStatic
    fun <T : BaseCachedModel> queryBuilderFor(clazz: Class<T>): QueryBuilder<T, Long> = Content.get().getBaseDao<T, BaseDao<T>>(clazz).queryBuilder()

    /**
     * Does the same lookup as queryBuilderFor, but a null builder throws IllegalStateException
     * with message followed by " must not be null", e.g. "posts must not be null".
     */
    fun <T : BaseCachedModel> queryBuilderChecked(clazz: Class<T>, message: String): QueryBuilder<T, Long> = checkNotNull(Content.get().getBaseDao<T, BaseDao<T>>(clazz).queryBuilder()) { "$message must not be null" }

    /**
     * queryBuilderChecked for callers that name the id type, e.g. queryBuilderChecked<Post, Long>(...).
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("queryBuilderCheckedTyped")
    fun <T : BaseCachedModel, ID> queryBuilderChecked(clazz: Class<T>, message: CharSequence): QueryBuilder<T, ID> = queryBuilderChecked(clazz, message.toString()) as QueryBuilder<T, ID>

    /**
     * Adds the condition column = person.localId and leaves the Where open on and(), so the caller
     * must add one more condition before the query is used.
     */
    @JvmStatic
    fun <T, ID> andPersonEq(person: Person, where: Where<T, ID>, column: String): Where<T, ID> = where.eq(column, person.localId).and()

    /**
     * Follows the same open-ended pattern as andPersonEq, matching column against value.
     */
    @JvmStatic
    fun <T, ID> andBoolEq(value: Boolean, where: Where<T, ID>, column: String): Where<T, ID> = where.eq(column, value).and()

    /**
     * Each pref getter takes the default as its first argument and returns it when key is absent;
     * a value stored under key with another type makes SharedPreferences throw ClassCastException.
     */
    fun getBooleanPref(default: Boolean, prefs: SharedPreferences, key: String): Boolean = prefs.getBoolean(key, default)

    fun getFloatPref(default: Float, prefs: SharedPreferences, key: String): Float = prefs.getFloat(key, default)

    fun getIntPref(default: Int, prefs: SharedPreferences, key: String): Int = prefs.getInt(key, default)

    fun getLongPref(default: Long, prefs: SharedPreferences, key: String): Long = prefs.getLong(key, default)

    /**
     * size only sets the starting capacity, and the text grows past it as needed, e.g. 4, "id=",
     * 1234 gives "id=1234".
     */
    fun buildStringStrInt(size: Int, prefix: String, value: Int): String {
        val sb = StringBuilder(size)
        sb.append(prefix)
        sb.append(value)
        return sb.toString()
    }

    /**
     * Ints are written in decimal, e.g. "page ", 3, " of" gives "page 3 of".
     */
    fun buildStringStrIntStr(size: Int, prefix: String, value: Int, suffix: String): String {
        val sb = StringBuilder(size)
        sb.append(prefix)
        sb.append(value)
        sb.append(suffix)
        return sb.toString()
    }

    /**
     * Appends in argument order, e.g. "w", 640, "h", 480 gives "w640h480".
     */
    fun buildStringStrIntStrInt(size: Int, a: String, b: Int, c: String, d: Int): String {
        val sb = StringBuilder(size)
        sb.append(a)
        sb.append(b)
        sb.append(c)
        sb.append(d)
        return sb.toString()
    }

    fun buildStringTwo(size: Int, a: String, b: String): String {
        val sb = StringBuilder(size)
        sb.append(a)
        sb.append(b)
        return sb.toString()
    }

    fun buildStringThree(size: Int, a: String, b: String, c: String): String {
        val sb = StringBuilder(size)
        sb.append(a)
        sb.append(b)
        sb.append(c)
        return sb.toString()
    }

    /**
     * Appends the unsigned lowercase hex form, so 255 adds "ff" and -1 adds "ffffffff", then
     * returns the builder's whole text, including anything it held before.
     */
    fun appendHexInt(value: Int, sb: StringBuilder): String { sb.append(Integer.toHexString(value)); return sb.toString() }

    /**
     * The put replaces any earlier value under key; the returned name comes from TrackingResources
     * and depends on neither the map nor value.
     */
    fun putAndResolveName(value: Int, map: LinkedHashMap<String, Any>, key: String, context: String, default: String): String { map[key] = value; return TrackingResources.name(context, default) }

    /**
     * Writes a space, then the view, its adapter, its layout manager and its context by their
     * toString forms; a missing adapter or layout manager shows as "null".
     */
    fun appendExceptionLabel(recyclerView: RecyclerView, sb: StringBuilder): String { sb.append(" " + recyclerView + ", adapter:" + recyclerView.adapter + ", layout:" + recyclerView.layoutManager + ", context:" + recyclerView.context); return sb.toString() }

    @JvmStatic
    fun appendLocalId(person: Person, sb: StringBuilder): String { sb.append(person.localId); return sb.toString() }

    fun appendToStringParts(obj: ft, sb: StringBuilder, a: String, b: String): String { sb.append(obj.toString()); sb.append(a); sb.append(b); return sb.toString() }

    fun appendKeyParts(stringKey: StringKey, sb: StringBuilder, a: String, b: String): String { sb.append(stringKey.toString()); sb.append(a); sb.append(b); return sb.toString() }

    /**
     * A null message appends the text "null", because StringBuilder.append writes that for a null
     * String.
     */
    fun appendIoExceptionMessage(exception: IOException, sb: StringBuilder): String { sb.append(exception.message); return sb.toString() }

    fun appendExceptionMessage(exception: Exception, sb: StringBuilder): String { sb.append(exception.message); return sb.toString() }

    /**
     * Uses the binary name of the runtime class, so a nested class appears with a $, as in
     * "a.B$C".
     */
    fun appendClassName(obj: Any, sb: StringBuilder): String { sb.append(obj.javaClass.getName()); return sb.toString() }

    fun concatStringInt(base: String, value: Int): String = base + value

    // The int is a code point, matched like java.lang.String.indexOf(int).
    fun substringAfterIndex(str: String, search: Int, offset: Int): String = str.substring((str as java.lang.String).indexOf(search) + offset)

    fun concatStringIntString(prefix: String, middle: Int, suffix: String): String { return prefix + middle + suffix }

    fun concatMixedFour(prefix: String, middle: Int, suffix: String, value: Int): String { return prefix + middle + suffix + value }

    @JvmStatic
    fun concatStringLong(prefix: String, value: Long): String = prefix + value

    /**
     * The Uri, Fragment, File, exception, Class and object in these concat helpers become text
     * through toString, e.g. a File gives its path and a Class gives "class a.B".
     */
    fun concatStringUri(prefix: String, uri: Uri): String = prefix + uri

    fun concatFragmentParts(prefix: String, fragment: Fragment, message: String): String { return prefix + fragment + message }

    fun concatStringFile(prefix: String, file: File): String = prefix + file

    fun concatFileParts(prefix: String, file: File, message: String): String { return prefix + file + message }

    fun concatStringIoException(prefix: String, exception: IOException): String = prefix + exception

    fun concatStringClass(prefix: String, clazz: Class<*>): String = prefix + clazz

    fun concatStringObject(prefix: String, obj: Any): String = prefix + obj

    @JvmStatic
    fun concatTwoStrings(a: String, b: String): String { return a + b }

    @JvmStatic
    fun concatThreeStrings(a: String, b: String, c: String): String = a + b + c

    fun concatOidParts(prefix: String, oid: ASN1ObjectIdentifier, message: String): String { return prefix + oid + message }

    /**
     * Like the other appenders below, it changes the caller's builder and returns all of its text,
     * e.g. a builder holding "x=" with 5 and ';' yields "x=5;".
     */
    fun appendIntChar(sb: StringBuilder, value: Int, char: Char): String { sb.append(value); sb.append(char); return sb.toString() }

    fun appendIntString(sb: StringBuilder, value: Int, str: String): String { sb.append(value); sb.append(str); return sb.toString() }

    fun appendLongChar(sb: StringBuilder, value: Long, char: Char): String { sb.append(value); sb.append(char); return sb.toString() }

    fun appendStringCharChar(sb: StringBuilder, str: String, char1: Char, char2: Char): String { sb.append(str); sb.append(char1); sb.append(char2); return sb.toString() }

    /**
     * A null a appends the text "null" rather than nothing.
     */
    @JvmStatic
    fun appendTwoStrings(sb: StringBuilder, a: String?, b: String): String { sb.append(a); sb.append(b); return sb.toString() }

    /**
     * A null list appends "null"; otherwise the list's toString is appended, e.g. "[1, 2]" for a
     * standard list.
     */
    @JvmStatic
    fun appendListString(sb: StringBuilder, list: List<*>?, str: String): String { sb.append(list); sb.append(str); return sb.toString() }

    /**
     * The OID is appended in its dotted decimal form.
     */
    fun appendOidString(sb: StringBuilder, oid: ASN1ObjectIdentifier, str: String): String { sb.append(oid); sb.append(str); return sb.toString() }

    fun appendBoolChar(sb: StringBuilder, value: Boolean, char: Char): String { sb.append(value); sb.append(char); return sb.toString() }

    fun appendBoolString(sb: StringBuilder, value: Boolean, str: String): String { sb.append(value); sb.append(str); return sb.toString() }

    /**
     * Appends how many elements the sequence has, not the elements themselves.
     */
    fun appendSequenceSize(seq: ASN1Sequence, sb: StringBuilder): String { sb.append(seq.size()); return sb.toString() }

    /**
     * Appends only the tag number of the tagged object.
     */
    fun appendTagNumber(obj: ASN1TaggedObject, sb: StringBuilder): String { sb.append(obj.tagNo); return sb.toString() }

    fun appendCipherClassName(params: CipherParameters, sb: StringBuilder): String { sb.append(params.javaClass.name); return sb.toString() }

    fun appendParserPosition(parser: XmlPullParser, sb: StringBuilder, suffix: String): String { sb.append(parser.positionDescription); sb.append(suffix); return sb.toString() }

    /**
     * Returns the builder itself rather than a String, and size is only a capacity hint.
     */
    fun newBuilderFourStrings(size: Int, a: String, b: String, c: String, d: String): StringBuilder = StringBuilder(size).append(a).append(b).append(c).append(d)

    /**
     * Watch the roles: aliases is the key passed to addAlgorithm, and the value is nameSb's full
     * text, ending in paramName then method; nameSb keeps that text, and the returned builder is
     * new and empty.
     */
    fun registerAlgorithmAndReset(nameSb: StringBuilder, paramName: String, method: String, provider: ConfigurableProvider, aliases: String): StringBuilder { nameSb.append(paramName); nameSb.append(method); provider.addAlgorithm(aliases, nameSb.toString()); return StringBuilder() }

    /**
     * Here the built text is the key and method is the value, the reverse of
     * registerAlgorithmAndReset, e.g. a builder holding "X." with OID 1.2.3 registers the key
     * "X.1.2.3".
     */
    fun registerOidAlgorithm(nameSb: StringBuilder, oid: ASN1ObjectIdentifier, provider: ConfigurableProvider, method: String): StringBuilder { nameSb.append(oid); provider.addAlgorithm(nameSb.toString(), method); return StringBuilder() }

    /**
     * Registers the same way, but the next builder starts with prefix, so the following name can
     * be appended straight onto it.
     */
    fun registerOidAlgorithmChain(nameSb: StringBuilder, oid: ASN1ObjectIdentifier, provider: ConfigurableProvider, method: String, prefix: String): StringBuilder { nameSb.append(oid); provider.addAlgorithm(nameSb.toString(), method); return StringBuilder().append(prefix) }

    fun addAlgorithmReset(provider: ConfigurableProvider, key: String, value: String): StringBuilder { provider.addAlgorithm(key, value); return StringBuilder() }

    fun addAlgorithmChain(provider: ConfigurableProvider, key: String, value: String, prefix: String): StringBuilder { provider.addAlgorithm(key, value); return StringBuilder().append(prefix) }

    fun addTwoAlgorithms(provider: ConfigurableProvider, key1: String, value1: String, key2: String, value2: String): StringBuilder { provider.addAlgorithm(key1, value1); provider.addAlgorithm(key2, value2); return StringBuilder() }

    /**
     * Uses the addAlgorithm overload that takes the key, the OID and the value, then returns an
     * empty builder.
     */
    fun addOidAlgorithm(provider: ConfigurableProvider, key: String, oid: ASN1ObjectIdentifier, value: String): StringBuilder { provider.addAlgorithm(key, oid, value); return StringBuilder() }

    /**
     * Closes a group: the items in vec become one DERSequence element of dst, and an empty vector
     * is returned for the next group; vec itself is left as it was.
     */
    fun appendSequenceToVector(vec: ASN1EncodableVector, dst: ASN1EncodableVector): ASN1EncodableVector { dst.add(DERSequence(vec)); return ASN1EncodableVector() }

    /**
     * Computes a² + b + c with field arithmetic, squaring before either add.
     */
    fun squareAndAdd(a: ECFieldElement, b: ECFieldElement, c: ECFieldElement): ECFieldElement = a.square().add(b).add(c)

    fun setCardIconIds(iconId: Int, builder: CardIconBuilder, tintId: Int) { builder.id = iconId; builder.tintId = tintId }

    /**
     * Stores a new anonymous XMSSOid that reports oid from getOid and name from toString,
     * replacing any entry already under key.
     */
    fun putXmssOid(oid: Int, name: String, map: HashMap<String, Any>, key: String) { map.put(key, object : XMSSOid { override fun getOid() = oid; override fun toString() = name }) }

    /**
     * Each call stores a new StringElement under key, replacing any earlier entry.
     */
    fun putStringElement(map: HashMap<String, Any>, key: String) { map.put(key, DriverLicenseParser.StringElement()) }

    /**
     * Unlike andBoolEq, no and() follows and the returned Where is dropped, so the condition takes
     * effect only through the where object the caller holds.
     */
    fun applyBooleanEq(value: Boolean, where: Where<*, *>, column: String) { where.eq(column, value) }

    /**
     * Wraps errorMsg in a CareAppException, makes an entity-gone SyncEvent from it and posts that
     * event on the given bus.
     */
    @JvmStatic
    fun postEntityGone(errorMsg: String, bus: EventProvider.AndroidBus) { bus.post(SyncEvent.entityGone(CareAppException(errorMsg))) }

    /**
     * cause and detail are joined with no separator, e.g. "Sync failed" and ": 404" give "Sync
     * failed: 404".
     */
    fun logErrorWithException(cause: String, detail: String, tag: String, exception: Exception) {
        g.a(tag, cause + detail, exception)
    }

    fun logError(cause: String, detail: String, tag: String, message: String) {
        StringBuilder(cause).append(detail)
        Log.e(tag, message)
    }

    /**
     * These appenders return nothing, so callers read the builder afterwards.
     */
    fun appendStringCharString(sb: StringBuilder, prefix: String, middle: Char, suffix: String) {
        sb.append(prefix)
        sb.append(middle)
        sb.append(suffix)
    }

    fun appendThreeStrings(sb: StringBuilder, a: String, b: String, c: String) {
        sb.append(a)
        sb.append(b)
        sb.append(c)
    }

    fun appendFourStrings(sb: StringBuilder, a: String, b: String, c: String, d: String) {
        sb.append(a)
        sb.append(b)
        sb.append(c)
        sb.append(d)
    }

    /**
     * Appends the compact JSON text to whatever sb already holds, then passes the combined text on
     * with the tag and the exception.
     */
    fun logJsonError(json: JSONObject, sb: StringBuilder, tag: String, exception: Exception) {
        sb.append(json.toString())
        g.a(tag, sb.toString(), exception)
    }

    /**
     * getObjectAt throws when index is out of range; the returned array is a separate copy, so
     * changing it leaves the sequence as it was.
     */
    fun cloneOctetAt(seq: ASN1Sequence, index: Int): ByteArray {
        return Arrays.clone(ASN1OctetString.getInstance(seq.getObjectAt(index)).getOctets())
    }

    /**
     * Adds before multiplying, e.g. offset 1, dim 2, stride 4 and dst 10 give (2 + 1) * 4 + 10 =
     * 22.
     */
    fun scaleAddOffset(offset: Int, dim: Int, stride: Int, dst: Int): Int = (dim + offset) * stride + dst

    // A null string counts as "null", like String.valueOf.
    fun lengthPlusInt(str: String?, value: Int): Int = str.toString().length + value

    /**
     * Throwable.toString gives the class name, followed by ": " and the message when there is one.
     */
    fun appendExceptionString(exception: Exception, sb: StringBuilder): String { sb.append(exception.toString()); return sb.toString() }

    /**
     * StringBuffer is the synchronized counterpart of StringBuilder.
     */
    fun newStringBuffer(initial: String): StringBuffer { return StringBuffer().append(initial) }

    /**
     * This helper and the two builder helpers after it return the builder, not a String, so
     * callers can keep appending.
     */
    fun newBuilderStringIntString(prefix: String, value: Int, suffix: String): StringBuilder { return StringBuilder().append(prefix).append(value).append(suffix) }

    @JvmStatic
    fun newBuilderTwo(a: String, b: String): StringBuilder = StringBuilder().append(a).append(b)

    fun newBuilderThree(a: String, b: String, c: String): StringBuilder { return StringBuilder().append(a).append(b).append(c) }

    fun registerAlgorithmPair(nameSb: StringBuilder, paramName: String, method: String, provider: ConfigurableProvider, aliases: String) {
        nameSb.append(paramName)
        nameSb.append(method)
        provider.addAlgorithm(aliases, nameSb.toString())
    }

    fun registerOidAlgorithmOnly(nameSb: StringBuilder, oid: ASN1ObjectIdentifier, provider: ConfigurableProvider, method: String) {
        nameSb.append(oid)
        provider.addAlgorithm(nameSb.toString(), method)
    }

    /**
     * Builds the label the same way as readUeValue, but reads a boolean instead.
     */
    fun readBoolAt(prefix: String, index: Int, suffix: String, reader: CAVLCReader): Boolean = reader.readBool("$prefix$index$suffix")

    /**
     * Multiplies before dividing, so 7 * 3 / 2 + 1 = 11, whereas dividing first would give 7 / 2 *
     * 3 + 1 = 10; a divisor of 0 throws ArithmeticException.
     */
    fun scaleDivideOffset(value: Int, factor: Int, divisor: Int, dst: Int): Int { return value * factor / divisor + dst }

    @JvmStatic
    fun newBuilderFrom(str: String): StringBuilder = StringBuilder().append(str)

    /**
     * The constructor rejects text that is not a valid dotted OID with IllegalArgumentException,
     * and intern() returns one shared instance for equal OIDs.
     */
    fun internOid(value: String): ASN1ObjectIdentifier = ASN1ObjectIdentifier(value).intern()
}
