/*
 * Bundles many unrelated helpers into one class: the integer kind decides what the three untyped
 * slots primary, secondary and tertiary hold, and each method casts the slots to the types its own
 * constructor stored. Each typed constructor fixes kind and fills the slots, while the kind-only
 * constructor builds empty containers for kinds 15, 21 and 22 and for the default case. Callers
 * must only call methods that match the constructor they used, because a mismatch ends in a
 * ClassCastException. Some kinds use several methods on shared state: convertType, toJavaArrayType
 * and resolveClassifierType call each other (kind 5), pushItem, pop and resetToRoot share a stack
 * (kind 29), and addCard, linkFrames and snapshotSwitches share switch maps (kind 15).
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.animation.ValueAnimator
import android.content.ClipDescription
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.MediaMetadata
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Parcel
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View

import androidx.compose.ui.platform.AndroidComposeView

import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder
import com.usercentrics.sdk.models.settings.ServicesIdStrategy
import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.ui.PredefinedUIResponse

import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.Method
import java.net.MalformedURLException
import java.net.URL
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

import javax.inject.Provider

import kotlin.math.PI
import kotlin.math.sin

import se.synenia.prenly.domain.model.AppConfig
import se.synenia.prenlyapi.api.PrenlyApiConfigurationProvider

class VariantHolder : ValueSource, PrenlyApiConfigurationProvider, ContentInfoImpl, SharedContract {
    // The meaning of the three slots below depends on kind.
    @JvmField
    val kind: Int

    /**
     * First slot; depending on kind it holds the main collaborator, such as a controller, context,
     * type-resolution context, period array or root node.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot; for several kinds this is the mutable current value: the stack top in pushItem
     * and pop, the main-thread value for kind 21, or the lazily created TypedValue in getTypeface.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third slot; for several kinds this holds a collection, such as the parser list, the sorted
     * sample positions, the stack list or the TypedArray.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Generic constructor; the parameters come in the order primary, tertiary, secondary, not in
     * slot-name order, so callers must pass the second and third values swapped relative to the
     * field names.
     */
    constructor(
        primary: Any?,
        tertiary: Any?,
        secondary: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.primary = primary
        this.tertiary = tertiary
        this.secondary = secondary
    }

    constructor(apiConfiguration: ApiConfiguration, config: AppConfig?) {
        kind = 18
        this.primary = apiConfiguration
        // The flow is seeded with the configuration state and kept in tertiary, while secondary
        // wraps the same flow object, and getApiConfigFlow returns that wrapper.
        val flow = ApiFlows.create(ApiConfigState(apiConfiguration, config))
        this.tertiary = flow
        this.secondary = ReadOnlyApiFlow(flow)
    }

    constructor(controller: ConsentController, variant: ConsentVariant, controllerId: String) {
        kind = 13
        this.primary = controller
        this.tertiary = variant
        this.secondary = controllerId
    }

    constructor(vendorsOutsideEU: String, transferSection: TransferSection?, vendorLinks: VendorLinks?) {
        kind = 23
        this.primary = vendorsOutsideEU
        this.tertiary = transferSection
        this.secondary = vendorLinks
    }

    constructor(loader: ReflectLoader?, packageIndex: PackageIndex?) {
        kind = 11
        this.primary = loader
        this.tertiary = packageIndex
        // Starts as an empty concurrent map, so it can be filled from several threads without
        // extra locking.
        this.secondary = ConcurrentHashMap<Any, Any>()
    }

    constructor(appInfo: AppInfo?, deps: SettingsDeps?) {
        kind = 17
        this.primary = appInfo
        this.tertiary = deps
        // Kind 17 stores the settings host in secondary; buildSettingsUrl reads it as the URL
        // authority.
        this.secondary = "firebase-settings.crashlytics.com"
    }

    constructor(argumentRange: ArgumentRange, methods: Array<Method>?, method: Method?) {
        kind = 3
        this.primary = argumentRange
        this.tertiary = methods
        this.secondary = method
    }

    constructor(c: ContextProvider, typeParameterResolver: TypeParameterResolver) {
        kind = 5
        this.primary = c
        this.tertiary = typeParameterResolver
        // The erasure helper kept in secondary is passed to TaggedFunction.projectionFor when
        // resolveClassifierType has to build projections for raw or argument-less types.
        this.secondary = ErasureComputer(TaggedFunction(18))
    }

    constructor(host: BackCallbackHost?, view: View?) {
        kind = 7
        val sdk = Build.VERSION.SDK_INT
        // Picks a helper by SDK level: 34 and up, then 33, and null below 33, in which case
        // applyVisibility does nothing.
        this.primary = if (sdk >= 34) BackCallbackHelper34() else if (sdk >= 33) BackCallbackHelper33() else null
        this.tertiary = host
        this.secondary = view
    }

    constructor(classifierDescriptor: ClassifierModel, arguments: List<*>, outer: VariantHolder?) {
        kind = 12
        this.primary = classifierDescriptor
        this.tertiary = arguments
        this.secondary = outer
    }

    constructor(context: Context?, attributes: TypedArray?) {
        kind = 24
        this.primary = context
        this.tertiary = attributes
    }

    constructor(context: Context?, locationManager: LocationManager?) {
        kind = 26
        // Kind 26 keeps a fresh LocationState in secondary next to the context and location
        // manager.
        this.secondary = LocationState()
        this.primary = context
        this.tertiary = locationManager
    }

    constructor(
        processingLocationTitle: String,
        thirdPartyCountriesTitle: String,
        thirdPartyCountriesDescription: String
    ) {
        kind = 14
        this.primary = processingLocationTitle
        this.tertiary = thirdPartyCountriesTitle
        this.secondary = thirdPartyCountriesDescription
    }

    constructor(source: SourceStream?, parsers: ArrayList<*>?, pool: BytePool?) {
        kind = 1
        // Both checks run before any slot is assigned, so a null pool or parser list fails the
        // constructor; the source is then wrapped together with the same pool that getImageType
        // later passes to the parsers.
        Checks.notNull(pool, "Argument must not be null")
        this.secondary = pool
        Checks.notNull(parsers, "Argument must not be null")
        this.tertiary = parsers
        this.primary = RewindableSource(source, pool)
    }

    constructor(state: ObservableValue, outer: VariantHolder?) {
        kind = 27
        this.primary = state
        this.tertiary = outer
        // Snapshots the observable's value at construction time; isResolved compares the live
        // value against this snapshot by identity.
        this.secondary = state.value
    }

    constructor(root: androidx.compose.ui.node.a) {
        kind = 29
        this.primary = root
        // The root starts as both the fixed base (primary) and the current item (secondary), with
        // an empty stack; pushItem, pop and resetToRoot move between them.
        this.tertiary = ArrayList<Any?>()
        this.secondary = root
    }

    constructor(descriptor: ParcelFileDescriptor?, parsers: ArrayList<*>?, pool: BytePool?) {
        kind = 2
        Checks.notNull(pool, "Argument must not be null")
        this.secondary = pool
        Checks.notNull(parsers, "Argument must not be null")
        this.tertiary = parsers
        // Same contract as the kind 1 constructor, but primary is a descriptor rewinder, so
        // getImageType and decodeBitmap take their file-descriptor branch.
        this.primary = ParcelFileDescriptorRewinder(descriptor)
    }

    constructor(wrapper: ContextWrapper?, token: MediaSessionCompat.Token?) {
        kind = 8
        // Fails before any slot is set, so no partly built holder exists for a null token.
        if (token == null) {
            throw IllegalArgumentException("sessionToken must not be null")
        }
        // Synchronized set of registered callbacks; registerCallback uses its add result to reject
        // duplicates.
        this.secondary = Collections.synchronizedSet(HashSet<Any?>())
        this.tertiary = token
        // SDK 29 and above gets MediaControllerApi29; older versions get b, and both receive the
        // same wrapper and token.
        if (Build.VERSION.SDK_INT >= 29) {
            this.primary = MediaControllerApi29(wrapper, token)
        } else {
            this.primary = android.support.v4.media.session.b(wrapper, token)
        }
    }

    constructor(kind: Int) {
        this.kind = kind
        // Only these kinds get specific containers; any other value falls into the default branch,
        // which sets a fresh random identifier, an initial state and an empty list.
        when (kind) {
            10 -> {
            }
            15 -> {
                // Kind 15 maps: primary maps a card id to its dependant switch ids, tertiary holds
                // the switches of cards that have dependants, and secondary holds all other
                // switches, each grouped by card id and then by switch id.
                this.primary = LinkedHashMap<Any?, Any?>()
                this.tertiary = LinkedHashMap<Any?, Any?>()
                this.secondary = LinkedHashMap<Any?, Any?>()
            }
            21 -> {
                // Kind 21 per-thread storage: the AtomicReference holds the value map for non-main
                // threads, and tertiary is a plain lock object that setThreadLocalValue
                // synchronizes on.
                this.primary = AtomicReference<Any?>(ThreadValues.EMPTY)
                this.tertiary = Any()
            }
            22 -> {
                // Kind 22: primary stays null and the listener is built around this holder;
                // addState attaches the listener to every animator it stores.
                this.tertiary = ArrayList<Any?>()
                this.primary = null
                this.secondary = TaggedListener(this, 11)
            }
            else -> {
                // A fresh random UUID string seeds the identifier, so two holders built this way
                // get different identifiers.
                val id = UUID.randomUUID().toString()
                this.primary = IdentifierFactory.create(id)
                this.secondary = StateDefaults.initial
                this.tertiary = ArrayList<Any?>()
            }
        }
    }

    private fun onBind() {
    }

    private fun onUnbind() {
    }

    /**
     * Builds the transport-controls wrapper that matches the running SDK: 29 and up, 24 to 28, 23,
     * and the base class for anything older.
     */
    fun createMediaControls(): android.support.v4.media.session.d {
        val transportControls = (this.primary as android.support.v4.media.session.b).a.transportControls
        val sdk = Build.VERSION.SDK_INT
        return if (sdk >= 29) TransportControls29(transportControls)
        else if (sdk >= 24) TransportControls24(transportControls)
        else if (sdk >= 23) TransportControls23(transportControls)
        else android.support.v4.media.session.d(transportControls)
    }

    /**
     * Copies only the secondary switch groups into snapshots, one per card id, each mapping switch
     * id to its current state; switches kept in tertiary are not included.
     */
    fun snapshotSwitches(): ArrayList<SwitchSnapshot> {
        val groups = this.secondary as LinkedHashMap<*, *>
        val list = ArrayList<SwitchSnapshot>(groups.size)
        for ((key, value) in groups) {
            val switches = value as Map<*, *>
            val states = ArrayList<Pair<Any?, Boolean?>>(switches.size)
            for ((switchId, switchState) in switches) {
                // The switch state is read at the moment of the call, so the snapshot does not
                // follow later toggles.
                states.add(switchId to (switchState as MutableToggleState).currentState)
            }
            list.add(SwitchSnapshot(key as String, states.toMap()))
        }
        return list
    }

    /**
     * Maps the integrated value to a phase in whole turns; for example, interpolate returning 0.25
     * with phase 0 gives sin(π/2) = 1.
     */
    fun phasedSine(time: Double, phase: Double): Double {
        return sin(2 * PI * (this.interpolate(time) + phase))
    }

    /**
     * Resolved means the observed value no longer matches the construction-time snapshot; while it
     * still matches, the answer defers to the outer holder, recursively, and is false when there
     * is no outer holder.
     */
    fun isResolved(): Boolean {
        if ((this.primary as ObservableValue).value === this.secondary) {
            val outer = this.tertiary as VariantHolder?
            if (outer == null || !outer.isResolved()) {
                return false
            }
        }
        return true
    }

    /**
     * Does nothing when the root's s field is null.
     */
    fun invalidateCompose() {
        val view: AndroidComposeView? = (this.primary as androidx.compose.ui.node.a).s
        view?.q()
    }

    /**
     * After recycle the TypedArray must not be read again, so this has to be the last call on a
     * kind 24 holder.
     */
    fun recycleAttributes() {
        (this.tertiary as TypedArray).recycle()
    }

    /**
     * Registering the same callback twice only logs a warning; the set add returns false and no
     * second registration is made.
     */
    fun registerCallback(callback: MediaControllerCallback) {
        if (!(this.secondary as MutableSet<Any?>).add(callback)) {
            Log.w("MediaControllerCompat", "the callback has already been registered")
        } else {
            // The no-argument Handler binds to the calling thread's Looper, so callback messages
            // are delivered on the thread that registered.
            val handler = Handler()
            val messageHandler = CallbackMessageHandler(callback, handler.looper)
            callback.messageHandler = messageHandler
            messageHandler.registered = true
            val controller = this.primary as android.support.v4.media.session.b
            // The framework callback is registered on every successful path, before the remote
            // stub is handled below.
            controller.a.registerCallback(callback.frameworkCallback, handler)
            // The lock is held while checking for d() and while recording the stub, so
            // registration and the stub table stay in step.
            synchronized(controller.b) {
                if (controller.e.d() != null) {
                    val stub = CallbackStub(callback)
                    controller.d.put(callback, stub)
                    callback.controllerCallback = stub
                    try {
                        controller.e.d().a0(stub)
                        // Posts message 13 right after the stub registers; if the remote call
                        // throws RemoteException, the error is logged and the message is not
                        // posted.
                        callback.postToHandler(13, null, null)
                    } catch (e: RemoteException) {
                        Log.e("MediaControllerCompat", "Dead object in registerCallback.", e)
                    }
                } else {
                    // Without d() the callback gets no stub and is added to c instead.
                    callback.controllerCallback = null
                    controller.c.add(callback)
                }
            }
        }
    }

    /**
     * Kind 13. The variant's ordinal picks the save path: ordinals 0 and 1 save the GDPR decisions
     * directly, 2 also applies the TCF decisions, and any other ordinal throws BranchException.
     */
    fun saveChoices(fromLayer: ConsentLayer, decisions: ArrayList<Any?>): PredefinedUIResponse {
        decisions.isEmpty()
        val controller = this.primary as ConsentController
        val userDecisions = when ((this.tertiary as ConsentVariant).ordinal) {
            0 -> controller.saveDecisions(DecisionStrategy.Companion.userDecisionsGDPR(decisions), DecisionType.EXPLICIT)
            1 -> controller.saveDecisions(DecisionStrategy.Companion.userDecisionsGDPR(decisions), DecisionType.EXPLICIT)
            2 -> {
                val companion: ServicesIdStrategy.Companion = DecisionStrategy.Companion
                val tcfDecisions = companion.userDecisionsTCF(decisions)
                val serviceDecisions = companion.userDecisionsGDPR(decisions)
                val consentType = DecisionType.EXPLICIT
                val sdk = controller.sdk
                // When TCF is disabled, only an error is logged, and the service decisions below
                // are still saved.
                if ((sdk.settingsState.value as SettingsSnapshot).settings.tcfEnabled) {
                    val service = sdk.tcfService.value as TcfServiceImpl
                    // runCatching keeps TCF failures from propagating, so a failure partway
                    // through leaves earlier model changes in place and only logs the error.
                    val result = runCatching {
                        val settings = service.getTcfSettings()!!
                        val split = service.splitDecisions(tcfDecisions)
                        service.applyPurposeDecisions(split.purposes as List<*>)
                        for (item in split.specialFeatures as Iterable<*>) {
                            val feature = item as TcfFeatureDecision
                            val id = feature.id
                            // Only an explicit true opts a special feature in; false or null both
                            // unset it.
                            if (feature.consent == true) {
                                service.tcfModel?.specialFeatureOptIns?.set(id)
                                continue
                            }
                            service.tcfModel?.specialFeatureOptIns?.unset(id)
                        }
                        service.applyVendorDecisions(split.vendors as List<*>)
                        val currentSettings = service.getTcfSettings()!!
                        service.saveTcfState(currentSettings, TcfVendorMapper.map(service.getVendors()))
                        // The flag is read from the settings fetched before the decisions were
                        // applied; when set, both legitimate-interest tables are emptied after the
                        // state has been saved.
                        if (settings.A) {
                            service.tcfModel!!.vendorLegitimateInterests.entries.clear()
                            service.tcfModel!!.purposeLegitimateInterests.entries.clear()
                        }
                        service.onLayerSaved(fromLayer)
                    }
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        service.logger.error("Something went wrong with TCF updateChoices method: $e", e)
                    }
                } else {
                    sdk.logger().error(
                        "You *must* have the TCF settings enabled to do this operation: saveDecisionsForTCF",
                        null
                    )
                }
                // Runs whether or not the TCF block succeeded, so the service decisions from the
                // same list are always persisted and returned.
                controller.saveDecisions(serviceDecisions, consentType)
            }
            else -> throw BranchException(false)
        }

        // The analytics event depends only on the layer: FIRST_LAYER gives the first-layer event,
        // and any other layer gives the second-layer event.
        controller.trackEvent(
            if (fromLayer == ConsentLayer.FIRST_LAYER) AnalyticsEventType.SAVE_FIRST_LAYER
            else AnalyticsEventType.SAVE_SECOND_LAYER
        )
        // The controller id from secondary is passed along with the decisions in a GRANULAR
        // response.
        return PredefinedUIResponse(ResponseKind.GRANULAR, userDecisions, this.secondary as String)
    }

    /**
     * Kind 21 writer: the main thread writes secondary without locking, and every other thread
     * writes into the map behind the AtomicReference while holding the tertiary lock.
     */
    fun setThreadLocalValue(value: Any?) {
        val threadId = Thread.currentThread().id
        if (threadId == MainThreadInfo.mainThreadId) {
            this.secondary = value
        } else {
            synchronized(this.tertiary!!) {
                val values = (this.primary as AtomicReference<Any?>).get() as ThreadValueMap
                // An existing slot for this thread id is overwritten in place; a new thread id
                // makes the reference point to the map returned by plus.
                val index = values.indexOf(threadId)
                if (index >= 0) {
                    values.slots[index] = value
                    return
                }
                (this.primary as AtomicReference<Any?>).set(values.plus(threadId, value))
            }
        }
    }

    /**
     * Does nothing below SDK 33, where primary is null; otherwise it passes the stored host and
     * view to the helper.
     */
    fun applyVisibility(animate: Boolean) {
        val helper = this.primary as BackCallbackHelper33?
        helper?.update(this.tertiary as BackCallbackHost, this.secondary as View, animate)
    }

    /**
     * Converts a Java array type: a primitive component gives a primitive array type, and any
     * other component gives Array of the converted component, with variance and flexibility set by
     * the attributes.
     */
    fun toJavaArrayType(
        arrayType: ArrayJavaType,
        g: TypeAttributes,
        convertKotlinClassKeepingArguments: Boolean
    ): UnwrappedTypeModel {
        val componentType = arrayType.componentType
        val primitiveJavaType = componentType as? PrimitiveJavaType
        // A void component maps to no primitive, so it falls through to the generic Array path
        // below.
        val primitiveType = if (primitiveJavaType != null) {
            val type = primitiveJavaType.type
            if (type != Void.TYPE) JvmPrimitive.get(type.name).primitiveType else null
        } else {
            null
        }
        val context = this.primary as ContextProvider
        val annotations = LazyAnnotations(context, arrayType, true)
        val components = context.components as ResolverComponents
        val mode = g.isForAnnotationParameter
        // The primitive array type keeps its own annotations combined with the Java array's
        // annotations.
        if (primitiveType != null) {
            val arrayKotlinType = components.module.builtIns.getPrimitiveArrayType(primitiveType)
            val simpleType = TypeHelpers.replaceAnnotations(
                arrayKotlinType,
                CompositeAnnotations(arrayOf<AnnotationsModel>(arrayKotlinType.annotations, annotations))
            ) as SimpleTypeModel
            // Outside annotation parameters the result is flexible from the non-null type to its
            // nullable form; for example, int[] becomes IntArray..IntArray?.
            return if (!mode) TypeFactory.flexibleType(simpleType, simpleType.withNullability(true)) else simpleType
        }

        // Components are converted as COMMON usage with the same annotation-parameter mode.
        val componentKotlinType = convertType(
            componentType,
            AttributesFactory.forUsage(TypeUsageKind.COMMON, mode, false, null, 6)
        )
        // In annotation parameters the type is not flexible: the flag chooses Array<out C> over
        // Array<C>.
        if (mode) {
            val variance = if (convertKotlinClassKeepingArguments) ProjectionVariance.OUT_VARIANCE else ProjectionVariance.INVARIANT
            return components.module.builtIns.getArrayType(variance, componentKotlinType, annotations)
        }
        // Otherwise the bounds are Array<C> and Array<out C>?; for String[], C is the converted
        // String.
        return TypeFactory.flexibleType(
            components.module.builtIns.getArrayType(ProjectionVariance.INVARIANT, componentKotlinType, annotations),
            components.module.builtIns.getArrayType(ProjectionVariance.OUT_VARIANCE, componentKotlinType, annotations)
                .withNullability(true)
        )
    }

    /**
     * Dispatches on the Java type kind; classifier types go through resolveClassifierType, once or
     * twice, and arrays go through toJavaArrayType, which calls back here for their components.
     */
    fun convertType(e: JavaTypeRef?, g: TypeAttributes): TypeModel {
        val context = this.primary as ContextProvider
        val components = context.components as ResolverComponents
        // Primitive types map to the matching Kotlin primitive, and void maps to Unit.
        return if (e is PrimitiveJavaType) {
            val type = e.type
            val primitiveType = if (type != Void.TYPE) JvmPrimitive.get(type.name).primitiveType else null
            if (primitiveType != null) {
                components.module.builtIns.getPrimitiveKotlinType(primitiveType)
            } else {
                components.module.builtIns.getUnitType()
            }
        } else if (e is ClassifierJavaType) {
            // Classifier types are flexible everywhere except annotation parameters and
            // supertypes.
            val flexible = !g.isForAnnotationParameter && g.usage != TypeUsageKind.SUPERTYPE
            val isRaw = e.isRaw()
            val reflectType = e.reflectType
            // A non-raw, non-flexible type is resolved once; a null result becomes an
            // UNRESOLVED_JAVA_CLASS error type that carries the reflected type's text.
            if (!isRaw && !flexible) {
                resolveClassifierType(e, g, null)
                    ?: ErrorTypes.create(ErrorKind.UNRESOLVED_JAVA_CLASS, reflectType.toString())
            } else {
                // The lower bound is resolved first and then handed to the upper-bound call, which
                // can reuse it; a null from either call gives an error type.
                val lower = resolveClassifierType(e, g.withFlexibility(FlexibilityKind.FLEXIBLE_LOWER_BOUND), null)
                if (lower == null) {
                    ErrorTypes.create(ErrorKind.UNRESOLVED_JAVA_CLASS, reflectType.toString())
                } else {
                    val upper = resolveClassifierType(e, g.withFlexibility(FlexibilityKind.FLEXIBLE_UPPER_BOUND), lower)
                    if (upper == null) {
                        ErrorTypes.create(ErrorKind.UNRESOLVED_JAVA_CLASS, reflectType.toString())
                    } else if (isRaw) {
                        RawTypeModel(lower, upper)
                    } else {
                        TypeFactory.flexibleType(lower, upper)
                    }
                }
            }
        } else if (e is ArrayJavaType) {
            // Arrays reached here never keep Kotlin class arguments, so the flag is always false.
            toJavaArrayType(e, g, false)
        } else if (e is WildcardJavaType) {
            // A bounded wildcard converts to its bound with the same attributes; an unbounded one
            // gives the default bound.
            val bound = e.bound()
            if (bound != null) {
                convertType(bound, g)
            } else {
                components.module.builtIns.getDefaultBound()
            }
        } else {
            // A null type gives the default bound, while any other unknown kind throws.
            if (e != null) {
                throw UnsupportedOperationException("Unsupported type: $e")
            }
            components.module.builtIns.getDefaultBound()
        }
    }

    /**
     * Takes the key's list out of the registry map and removes the listener from it; the list is
     * put back only if it still has entries, so an empty list is dropped from the map.
     */
    fun unregister() {
        val registry = this.primary as ListenerRegistry
        val key = this.tertiary as String
        val list = (registry.listeners as MutableMap<Any?, Any?>).remove(key) as MutableList<Any?>?
        list?.remove(this.secondary as RegistryListener)
        if (list != null && !list.isEmpty()) {
            (registry.listeners as MutableMap<Any?, Any?>)[key] = list
        }
    }

    /**
     * Restores the item that was current before the last pushItem; for example, with current A,
     * pushItem(B) then pop() makes A current again and empties the stack.
     */
    fun pop() {
        val stack = this.tertiary as ArrayList<Any?>
        // Popping more often than pushing throws IllegalStateException instead of changing
        // secondary.
        if (stack.isEmpty()) {
            throw IllegalStateException("empty stack")
        }
        this.secondary = stack.removeAt(stack.size - 1)
    }

    override fun getFirstUri(): Uri {
        return this.primary as Uri
    }

    override fun clear2() {
    }

    override fun getSecondUri(): Uri = this.secondary as Uri

    override fun getExtra(): Any? {
        return null
    }

    /**
     * Kind 13. Ordinal 0 accepts all services, ordinal 1 calls setAllServices with false, ordinal
     * 2 also updates the TCF model, and any other ordinal throws BranchException.
     */
    fun acceptAll(fromLayer: ConsentLayer): PredefinedUIResponse {
        val controller = this.primary as ConsentController
        val userDecisions = when ((this.tertiary as ConsentVariant).ordinal) {
            0 -> controller.acceptAllServices(DecisionType.EXPLICIT)
            1 -> controller.setAllServices(false, DecisionType.EXPLICIT)
            2 -> {
                val consentType = DecisionType.EXPLICIT
                val sdk = controller.sdk
                if ((sdk.settingsState.value as SettingsSnapshot).settings.tcfEnabled) {
                    val service = sdk.tcfService.value as TcfServiceImpl
                    val result = runCatching {
                        val model = service.tcfModel!!
                        val purposeIds = LinkedHashSet<Int>()
                        val consentVendorIds = ArrayList<Int>()
                        val noConsentVendorIds = ArrayList<Int>()
                        val legitimateInterestVendorIds = ArrayList<Int>()
                        val legitimateInterestPurposeIds = LinkedHashSet<Int>()
                        val vendors = service.getVendors()
                        val excludedVendorIds = ExcludedVendors.ids
                        // Example: vendors 1 (i = [1, 2]), 2 (i empty) and excluded vendor 3 give
                        // consent [1], no-consent [2], legitimate interest [1, 2] and purposes {1,
                        // 2}.
                        for (item in vendors) {
                            val vendor = item as TCFVendor
                            val purposes = vendor.i
                            // Excluded vendor ids are skipped entirely and appear in none of the
                            // lists.
                            if (excludedVendorIds.contains(vendor.d)) {
                                continue
                            }
                            val vendorId = vendor.d
                            // Only vendors with a non-empty i list get consent, and their i ids
                            // are merged into the purpose set; the LinkedHashSet drops duplicates
                            // and keeps first-seen order.
                            if (!purposes.isEmpty()) {
                                consentVendorIds.add(vendorId)
                                purposeIds.addAll(purposes.map { (it as IdAndName).a })
                            } else {
                                noConsentVendorIds.add(vendorId)
                            }
                            // Every vendor that is not excluded gets legitimate interest, whatever
                            // its i list holds.
                            legitimateInterestVendorIds.add(vendorId)
                            legitimateInterestPurposeIds.addAll(vendor.f.map { (it as IdAndName).a })
                        }
                        val settings = service.getTcfSettings()!!
                        // The state is saved with the vendor list before the model bits below are
                        // written.
                        service.saveTcfState(settings, TcfVendorMapper.map(vendors))
                        model.vendorConsents.setAll(consentVendorIds)
                        model.vendorConsents.unsetAll(noConsentVendorIds)
                        model.vendorLegitimateInterests.setAll(legitimateInterestVendorIds)
                        model.vendorLegitimateInterests.unsetAll(ArrayList<Int>())
                        // The purpose and legitimate-interest sets are turned into lists because
                        // setAll takes lists.
                        model.purposeConsents.setAll(purposeIds.toList())
                        model.purposeLegitimateInterests.setAll(legitimateInterestPurposeIds.toList())
                        val currentSettings = service.getTcfSettings()!!
                        // When this flag is set, the legitimate-interest entries written just
                        // above are emptied again.
                        if (currentSettings.A) {
                            model.vendorLegitimateInterests.entries.clear()
                            model.purposeLegitimateInterests.entries.clear()
                        }
                        model.specialFeatureOptIns.setAll(service.getSpecialFeatureIds())
                        service.onLayerSaved(fromLayer)
                    }
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        service.logger.error("Something went wrong with TCF acceptAllDisclosed method: $e", e)
                    }
                } else {
                    sdk.logger().error(
                        "You *must* have the TCF settings enabled to do this operation: acceptAllForTCF",
                        null
                    )
                }
                // Service-level accept-all runs even if TCF is disabled or the TCF block failed.
                controller.acceptAllServices(consentType)
            }
            else -> throw BranchException(false)
        }

        controller.trackEvent(
            if (fromLayer == ConsentLayer.FIRST_LAYER) AnalyticsEventType.ACCEPT_ALL_FIRST_LAYER
            else AnalyticsEventType.ACCEPT_ALL_SECOND_LAYER
        )
        return PredefinedUIResponse(ResponseKind.ACCEPT_ALL, userDecisions, this.secondary as String)
    }

    /**
     * Keeps tertiary sorted, with primary's periods shifted alongside. When time is already
     * present, idx is that match, and the new entry goes in front of it. secondary is replaced by a zero-filled array of the new length.
     */
    fun insertSample(time: Double, period: Float) {
        // The new length comes from the period array, so the position array in tertiary must have
        // the same length for the two to stay aligned.
        val newLen = (this.primary as FloatArray).size + 1
        // The search runs on the old position array; a miss is turned into its insertion point,
        // for example −2 becomes 1.
        var idx = Arrays.binarySearch(this.tertiary as DoubleArray, time)
        if (idx < 0) {
            idx = -idx - 1
        }
        // Example: positions [0.0, 1.0] and time 0.5 give idx 1; the copy grows to [0.0, 1.0,
        // 0.0], the shift makes it [0.0, 1.0, 1.0], and the write below gives [0.0, 0.5, 1.0].
        tertiary = (tertiary as DoubleArray).copyOf(newLen)
        primary = (primary as FloatArray).copyOf(newLen)
        secondary = DoubleArray(newLen)
        // Moves every entry from idx onward one slot to the right; the length newLen − idx − 1
        // covers exactly the old tail.
        System.arraycopy(
            tertiary as DoubleArray,
            idx,
            tertiary as DoubleArray,
            idx + 1,
            newLen - idx - 1
        )
        System.arraycopy(
            primary as FloatArray,
            idx,
            primary as FloatArray,
            idx + 1,
            newLen - idx - 1
        )
        (tertiary as DoubleArray)[idx] = time
        (primary as FloatArray)[idx] = period
    }

    /**
     * Each call builds a new object from the providers' current values, except for kind 21, which
     * returns the value stored for the calling thread.
     */
    override fun get(): Any? {
        when (this.kind) {
            20 -> {
                val context = (this.primary as ContextHolder).context as Context
                val service = (this.tertiary as Provider<*>).get() as ServiceDependency
                val config = (this.secondary as DependencyProvider).get() as ConfigDependency
                return ContextComponent(context, service, config)
            }
            // The main thread reads secondary directly; other threads read the published map
            // without locking, and a thread that never stored a value gets null.
            21 -> {
                val value: Any?
                if (Thread.currentThread().id == MainThreadInfo.mainThreadId) {
                    value = this.secondary
                } else {
                    val values = (this.primary as AtomicReference<*>).get() as ThreadValueMap
                    val index = values.indexOf(Thread.currentThread().id)
                    value = if (index >= 0) values.slots[index] else null
                }
                return value
            }
            else -> {
                // Any kind other than 20 and 21 lands here and expects three providers in the
                // slots.
                val handler = TaggedHandler(25)
                val function = TaggedFunction(24)
                val storage = (this.primary as ContextProvider).get() as StorageDependency
                val client = (this.tertiary as ClientProvider).get() as ClientDependency
                val logger = (this.secondary as LoggerProvider).get() as LoggerDependency
                return AssembledService(handler, function, storage, client, logger)
            }
        }
    }

    /**
     * Returns the wrapper made in the kind 18 constructor, not the flow held in tertiary.
     */
    override fun getApiConfigFlow(): ApiFlow {
        return this.secondary as ReadOnlyApiFlow
    }

    override fun getDescription(): ClipDescription = this.tertiary as ClipDescription

    /**
     * Every stored animator reports to the single shared listener in secondary; entries are kept
     * in insertion order.
     */
    fun addState(specs: IntArray?, animator: ValueAnimator) {
        val entry = StateAnimatorEntry(specs, animator)
        animator.addListener(this.secondary as TaggedListener)
        (this.tertiary as ArrayList<Any?>).add(entry)
    }

    /**
     * Attaches a listener to every switch that exists now, tagged 0 for tertiary switches and 1
     * for secondary ones; switches created after this call are not covered by these loops.
     */
    fun linkFrames() {
        for (entry in (this.tertiary as LinkedHashMap<*, *>).entries) {
            for (switchEntry in (entry.value as Map<*, *>).entries) {
                val listener = SwitchChangeListener(this, entry, switchEntry, 0)
                (switchEntry.value as MutableToggleState).listener = listener
            }
        }
        for (entry in (this.secondary as LinkedHashMap<*, *>).entries) {
            for (switchEntry in (entry.value as Map<*, *>).entries) {
                val listener = SwitchChangeListener(this, entry, switchEntry, 1)
                (switchEntry.value as MutableToggleState).listener = listener
            }
        }
    }

    /**
     * Empties the stack and makes the root current again before calling K() on it.
     */
    fun resetToRoot() {
        (this.tertiary as ArrayList<*>).clear()
        this.secondary = this.primary as androidx.compose.ui.node.a
        (this.primary as androidx.compose.ui.node.a).K()
    }

    /**
     * Builds one bound of a Java classifier type: it finds the type constructor, decides
     * nullability, and then builds arguments from the Java arguments, from erased projections, or
     * as error types.
     */
    fun resolveClassifierType(
        javaType: ClassifierJavaType,
        g: TypeAttributes,
        lowerResult: SimpleTypeModel?
    ): SimpleTypeModel? {
        val context = this.primary as ContextProvider
        // An upper-bound call reuses the lower bound's attributes; otherwise the attributes are
        // read from the Java type's annotations.
        val attributes = lowerResult?.attributes()
            ?: TypeAttrsFactory.fromAnnotations(LazyAnnotations(context, javaType, false))
        // A type whose classifier cannot be found throws instead of returning null.
        val classifier = javaType.classifier
            ?: throw UnsupportedOperationException("Type not found: " + javaType.reflectType)
        val usage = g.usage
        val flexibility = g.flexibility
        val mode = g.isForAnnotationParameter
        val components = context.components as ResolverComponents

        // Class references are mapped to descriptors, while type parameters are resolved through
        // the resolver in tertiary; any other classifier kind throws.
        val constructor = if (classifier is JavaClassRef) {
            val fqName = classifier.fqName()
            var classDescriptor: ClassDescriptorModel?
            if (mode && fqName == JavaClassNames.CLASS) {
                val reflectionTypes = components.reflectionTypes
                val property = ReflectionTypeCache.properties[0]
                val name = SimpleName.identifier(NameHelpers.capitalize(property.name))
                val found = ((reflectionTypes.scope as LazyValue).value as MemberScopeModel)
                    .findClassifier(name, LookupSource.FROM_REFLECTION)
                classDescriptor = found as? ClassDescriptorModel
                if (classDescriptor == null) {
                    val classId = ClassIdModel(BuiltInPackages.reflect, name)
                    classDescriptor = reflectionTypes.classResolver.findClass(classId, NameHelpers.listOfOne(1))
                }
            } else {
                // Java names that map to Kotlin built-ins are turned into those classes; read-only
                // collections may then be switched to their mutable form below.
                classDescriptor = TypeFactory.mapToKotlinClass(fqName, components.module.builtIns)
                if (classDescriptor != null) {
                    val mapping = CollectionMappings.readOnlyToMutable
                    if (mapping.containsKey(DescriptorNames.fqNameOf(classDescriptor))) {
                        // Lower bounds and supertypes always use the mutable collection; other
                        // uses only switch in the narrow wildcard case checked below.
                        if (flexibility != FlexibilityKind.FLEXIBLE_LOWER_BOUND && usage != TypeUsageKind.SUPERTYPE) {
                            // The last type argument must be a bounded wildcard whose first
                            // reflected upper bound is Object, as a ? super wildcard has.
                            val wildcard = javaType.typeArguments().lastOrNull() as? WildcardJavaType
                            if (wildcard != null && wildcard.bound() != null) {
                                val upperBounds = wildcard.reflectType.upperBounds
                                if (upperBounds.firstOrNull() == Any::class.java) {
                                    val mutableName = mapping[DescriptorNames.fqNameOf(classDescriptor)] as QualifiedName?
                                        ?: throw IllegalArgumentException(
                                            "Given class $classDescriptor is not a read-only collection"
                                        )
                                    val parameters = BuiltInsLookup.of(classDescriptor)
                                        .classByName(mutableName)
                                        .typeConstructor()
                                        .parameters
                                    val lastParameter = parameters.lastOrNull() as TypeParameterModel?
                                    if (lastParameter != null) {
                                        val variance = lastParameter.variance()
                                        // Switches to mutable only when the mutable class's last
                                        // parameter has a known variance other than OUT.
                                        if (variance != null && variance != ProjectionVariance.OUT_VARIANCE) {
                                            classDescriptor = TypeFactory.toMutableCollection(classDescriptor)
                                        }
                                    }
                                }
                            }
                        } else {
                            // This makes flexible collection types run from mutable at the lower
                            // bound to read-only at the upper bound.
                            classDescriptor = TypeFactory.toMutableCollection(classDescriptor)
                        }
                    }
                }
            }
            // Classes that are not built-ins go through the class finder's resolver, which must
            // already be set, or an UninitializedPropertyAccessException is thrown.
            if (classDescriptor == null) {
                val resolver = components.classFinder.resolver
                    ?: throw UninitializedPropertyAccessException("lateinit property resolver has not been initialized")
                classDescriptor = (resolver as RewindableSource).resolveClass(classifier)
            }
            classDescriptor?.typeConstructor()
                ?: throw UnsupportedOperationException("Type not found: " + javaType.reflectType)
        } else {
            if (classifier !is JavaTypeParameterRef) {
                throw IllegalStateException("Unknown classifier kind: $classifier")
            }
            (this.tertiary as TypeParameterResolver).resolve(classifier)?.typeConstructor()
        }
        // Only an unresolved type parameter reaches here as null; class references throw instead.
        if (constructor == null) {
            return null
        }

        // Lower bounds are never nullable; other positions are nullable except in annotation
        // parameters and supertypes.
        val nullable = if (flexibility == FlexibilityKind.FLEXIBLE_LOWER_BOUND) {
            false
        } else {
            !mode && usage != TypeUsageKind.SUPERTYPE
        }
        // Shortcut for the upper bound: when it would rebuild the same constructor for a non-raw
        // type, the lower bound is reused with nullability added.
        if (lowerResult?.ownConstructor() == constructor && !javaType.isRaw() && nullable) {
            return lowerResult!!.withNullability(true)
        }

        // Raw types and missing type arguments get projections computed from the parameters.
        val needsProjections = if (!javaType.isRaw()) {
            // Raw types always need projections; a non-raw type needs them only when it has no
            // Java arguments but the class does have parameters.
            if (javaType.typeArguments().isEmpty()) !constructor.parameters.isEmpty() else false
        } else {
            true
        }
        val parameters = constructor.parameters
        val arguments: List<Any?>
        // Each parameter gets a projection computed from the parameter instead of from a Java
        // argument.
        if (needsProjections) {
            val projections = ArrayList<Any?>(parameters.size)
            for (item in parameters) {
                val parameter = item as TypeParameterModel
                // A parameter already being visited gets a star projection, which stops endless
                // recursion for bounds such as T extends Comparable<T>.
                val projection = if (TypeHelpers.isVisited(parameter, null, g.visitedTypeParameters)) {
                    StarProjections.create(parameter, g)
                } else {
                    // The erased bound is computed lazily through the storage manager, so nothing
                    // is computed unless the projection reads it.
                    val erasedBound = LazyTypeModel(
                        components.storageManager,
                        ErasedBoundComputation(this, parameter, g, constructor, javaType)
                    )
                    TaggedFunction.projectionFor(
                        parameter,
                        TypeAttributes.copyOf(g, null, javaType.isRaw(), null, null, 59),
                        this.secondary as ErasureComputer,
                        erasedBound
                    )
                }
                projections.add(projection)
            }
            arguments = projections
        } else if (parameters.size == javaType.typeArguments().size) {
            val projections = ArrayList<Any?>()
            for ((index, typeArgument) in javaType.typeArguments().withIndex()) {
                val argument = typeArgument as JavaTypeRef
                val parameter = parameters[index] as TypeParameterModel
                val argumentAttributes = AttributesFactory.forUsage(TypeUsageKind.COMMON, false, false, null, 7)
                val projection = if (argument is WildcardJavaType) {
                    val bound = argument.bound()
                    val upperBounds = argument.reflectType.upperBounds
                    // A first upper bound other than Object means ? extends and gives OUT;
                    // otherwise IN. For example, List<? extends Number> gives out Number.
                    val variance = if (upperBounds.firstOrNull() != Any::class.java) {
                        ProjectionVariance.OUT_VARIANCE
                    } else {
                        ProjectionVariance.IN_VARIANCE
                    }
                    // A bounded wildcard keeps its variance only for an invariant parameter or one
                    // with the same variance; otherwise, such as ? super on an out parameter, it
                    // becomes a star projection.
                    if (bound != null && (parameter.variance() == ProjectionVariance.INVARIANT || variance == parameter.variance())) {
                        if (argument.bound() == null) {
                            throw IllegalArgumentException("Nullability annotations on unbounded wildcards aren't supported")
                        }
                        // The first annotation whose name is in the nullability list is found, and
                        // it is then removed from the converted bound's annotations.
                        var nullabilityAnnotation: AnnotationModel? = null
                        for (annotation in LazyAnnotations(context, argument, false)) {
                            val candidate = annotation as AnnotationModel
                            if (NullabilityNames.names.any { candidate.annotationName() == it }) {
                                nullabilityAnnotation = candidate
                                break
                            }
                        }
                        var type = convertType(bound, AttributesFactory.forUsage(TypeUsageKind.COMMON, false, false, null, 7))
                        if (nullabilityAnnotation != null) {
                            val remaining = type.annotations.minus(nullabilityAnnotation)
                            type = TypeHelpers.replaceAnnotations(
                                type,
                                if (remaining.isEmpty()) TypeFactory.EMPTY_ANNOTATIONS else CompositeAnnotations(remaining, 0)
                            )
                        }
                        TypeHelpers.createProjection(type, variance, parameter)
                    } else {
                        StarProjections.create(parameter, argumentAttributes)
                    }
                } else {
                    // A plain Java argument becomes an invariant projection of its converted type.
                    ProjectionModel(convertType(argument, argumentAttributes), ProjectionVariance.INVARIANT)
                }
                projections.add(projection)
            }
            arguments = projections.toList()
        } else {
            // On a count mismatch every parameter gets a MISSED_TYPE_ARGUMENT error type named
            // after the parameter, so the result keeps the right arity.
            val projections = ArrayList<Any?>(parameters.size)
            for (item in parameters) {
                val name = (item as TypeParameterModel).name.asString()
                projections.add(
                    ProjectionModel(ErrorTypes.create(ErrorKind.MISSED_TYPE_ARGUMENT_FOR_TYPE_PARAMETER, name))
                )
            }
            arguments = projections.toList()
        }
        // The type is assembled from the chosen attributes, constructor, arguments and
        // nullability.
        return TypeFactory.simpleType(attributes, constructor, arguments, nullable)
    }

    /**
     * Every branch first resets its source to the start, so the bitmap can be decoded after
     * getImageType has already read the header.
     */
    fun decodeBitmap(options: BitmapFactory.Options?): Bitmap? {
        return when (this.kind) {
            // Kind 0 decodes from the rewound ByteBuffer, kind 1 from the reset stream, and any
            // other kind from the rewound file descriptor.
            0 -> {
                val buffer = ByteBuffers.rewind(this.primary as ByteBuffer)
                BitmapFactory.decodeStream(ByteBufferInputStream(buffer), null, options)
            }
            1 -> {
                val stream = (this.primary as RewindableSource).stream as RecyclingStream
                stream.reset()
                BitmapFactory.decodeStream(stream, null, options)
            }
            else -> BitmapFactory.decodeFileDescriptor(
                (this.primary as ParcelFileDescriptorRewinder).rewindAndGet().fileDescriptor,
                null,
                options
            )
        }
    }

    /**
     * Kind 13. Ordinal 0 denies all services, ordinal 1 calls setAllServices with true, ordinal 2
     * also clears the TCF model, and any other ordinal throws BranchException.
     */
    fun denyAll(fromLayer: ConsentLayer): PredefinedUIResponse {
        val controller = this.primary as ConsentController
        val userDecisions = when ((this.tertiary as ConsentVariant).ordinal) {
            0 -> controller.denyAllServices(DecisionType.EXPLICIT)
            1 -> controller.setAllServices(true, DecisionType.EXPLICIT)
            2 -> {
                val consentType = DecisionType.EXPLICIT
                val sdk = controller.sdk
                if ((sdk.settingsState.value as SettingsSnapshot).settings.tcfEnabled) {
                    val service = sdk.tcfService.value as TcfServiceImpl
                    val result = runCatching {
                        val model = service.tcfModel!!
                        // All vendor consent and legitimate-interest entries are dropped, while
                        // purposes and special features are unset only for the ids the service
                        // lists.
                        model.vendorConsents.entries.clear()
                        model.vendorLegitimateInterests.entries.clear()
                        model.purposeConsents.unsetAll(service.getPurposeIds())
                        model.purposeLegitimateInterests.unsetAll(service.getPurposeIds())
                        model.specialFeatureOptIns.unsetAll(service.getSpecialFeatureIds())
                        val settings = service.getTcfSettings()!!
                        service.saveTcfState(settings, TcfVendorMapper.map(service.getVendors()))
                        service.onLayerSaved(fromLayer)
                    }
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        service.logger.error("Something went wrong with TCF denyAllDisclosed method: $e", e)
                    }
                } else {
                    sdk.logger().error(
                        "You *must* have the TCF settings enabled to do this operation: denyAllForTCF",
                        null
                    )
                }
                // Service-level deny-all runs whether or not the TCF block ran or succeeded.
                controller.denyAllServices(consentType)
            }
            else -> throw BranchException(false)
        }

        controller.trackEvent(
            if (fromLayer == ConsentLayer.FIRST_LAYER) AnalyticsEventType.DENY_ALL_FIRST_LAYER
            else AnalyticsEventType.DENY_ALL_SECOND_LAYER
        )
        return PredefinedUIResponse(ResponseKind.DENY_ALL, userDecisions, this.secondary as String)
    }

    /**
     * Example: with current A, pushItem(B) stores A on the stack and makes B current; pop reverses
     * this.
     */
    fun pushItem(l: Any?) {
        (this.tertiary as ArrayList<Any?>).add(this.secondary)
        this.secondary = l
    }

    /**
     * Looks up an encoder for the exact runtime class only; a subclass of a registered class finds
     * no encoder and throws EncodingException.
     */
    @Throws(IOException::class)
    fun encodeTo(value: Any, stream: ByteArrayOutputStream) {
        val valueEncoders = this.tertiary as HashMap<*, *>
        val objectEncoders = this.primary as HashMap<*, *>
        val fallbackEncoder = this.secondary as FallbackEncoder
        val context = EncoderContext(stream, objectEncoders, valueEncoders, fallbackEncoder)
        // The context carries both encoder maps and the fallback, so nested values can be encoded
        // through the same registry.
        val encoder = objectEncoders[value.javaClass] as RegisteredEncoder?
            ?: throw EncodingException("No encoder for " + value.javaClass.toString())
        encoder.encode(value, context)
    }

    /**
     * A non-zero resource id is loaded through ColorStateLists first; if there is no id or the
     * loader returns null, the TypedArray's own list is returned.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val array = this.tertiary as TypedArray
        if (array.hasValue(index)) {
            val resourceId = array.getResourceId(index, 0)
            if (resourceId != 0) {
                val list = ColorStateLists.load(resourceId, this.primary as Context)
                if (list != null) {
                    return list
                }
            }
        }
        return array.getColorStateList(index)
    }

    fun getValue2(): Any? = this.secondary

    /**
     * A non-zero resource id is loaded through Drawables; otherwise the TypedArray's own drawable
     * is returned.
     */
    fun getDrawable(index: Int): Drawable? {
        val array = this.tertiary as TypedArray
        if (array.hasValue(index)) {
            val resourceId = array.getResourceId(index, 0)
            if (resourceId != 0) {
                return Drawables.load(this.primary as Context, resourceId)
            }
        }
        return array.getDrawable(index)
    }

    /**
     * Unlike getDrawable, there is no TypedArray fallback: a missing or zero resource id returns
     * null.
     */
    fun getCachedDrawable(index: Int): Drawable? {
        if ((this.tertiary as TypedArray).hasValue(index)) {
            val resourceId = (this.tertiary as TypedArray).getResourceId(index, 0)
            if (resourceId != 0) {
                val cache = DrawableCache.getInstance()
                val context = this.primary as Context
                // Lookups are synchronized on the shared cache instance.
                return synchronized(cache) {
                    cache.resourceManager.getDrawable(context, resourceId, true)
                }
            }
        }
        return null
    }

    /**
     * A zero resource id or a restricted context returns null without loading anything.
     */
    fun getTypeface(index: Int, style: Int, fontCallback: TypefaceCallback?): Typeface? {
        val resourceId = (this.tertiary as TypedArray).getResourceId(index, 0)
        if (resourceId == 0) {
            return null
        }
        // The TypedValue is created on first use and then reused on later calls through secondary.
        if (this.secondary as TypedValue? == null) {
            this.secondary = TypedValue()
        }
        val typedValue = this.secondary as TypedValue
        val context = this.primary as Context
        return if (!context.isRestricted) {
            FontLoader.loadFont(context, resourceId, typedValue, style, fontCallback, true, false)
        } else {
            null
        }
    }

    override fun toString(): String {
        return when (this.kind) {
            // Kind 10 prints the position array and then the period array; every other kind uses
            // the default text.
            10 -> "pos =" + Arrays.toString(this.tertiary as DoubleArray) + " period=" + Arrays.toString(this.primary as FloatArray)
            else -> super.toString()
        }
    }

    /**
     * Cards without switch settings return null. A card with dependants has its dependants'
     * switches created in secondary, their ids recorded under the card id in primary, and its own
     * switch kept in tertiary.
     */
    fun addCard(cardUI: CardUI): ToggleState? {
        val switchSettings = cardUI.switchSettings ?: return null
        val id = cardUI.id
        val dependantSwitches = cardUI.dependantSwitches

        // An empty dependants list is handled like no list at all, so the card's switch goes into
        // secondary.
        if (dependantSwitches != null && !dependantSwitches.isEmpty()) {
            val switchIds = ArrayList<Any?>()
            for (item in dependantSwitches) {
                val dependant = item as CardSwitch
                getOrCreateSwitchById(dependant.id, dependant.settings)
                switchIds.add(dependant.id)
            }
            (this.primary as LinkedHashMap<Any?, Any?>)[id] = switchIds
            return getOrCreateSwitch(this.tertiary as LinkedHashMap<Any?, Any?>, id, switchSettings)
        }

        return getOrCreateSwitchById(id, switchSettings)
    }

    /**
     * Tries the parsers in list order and returns the first result other than UNKNOWN; an empty
     * parser list gives UNKNOWN.
     */
    @Throws(IOException::class)
    fun getImageType(): ImageHeaderParser.ImageType {
        return when (this.kind) {
            0 -> {
                val buffer = ByteBuffers.rewind(this.primary as ByteBuffer)
                ImageTypeResolver.fromBuffer(this.tertiary as ArrayList<*>, buffer)
            }
            // The stream is reset before parsing so the parsers read from its start.
            1 -> {
                val stream = (this.primary as RewindableSource).stream as RecyclingStream
                stream.reset()
                ImageTypeResolver.fromStream(this.tertiary as ArrayList<*>, stream, this.secondary as BytePool?)
            }
            else -> {
                val rewinder = this.primary as ParcelFileDescriptorRewinder
                val pool = this.secondary as BytePool?
                val parsers = this.tertiary as ArrayList<*>
                val size = parsers.size
                for (i in 0 until size) {
                    val parser = parsers[i] as HeaderParser
                    var stream: RecyclingStream? = null
                    // Each parser gets a new stream over the rewound descriptor; the finally block
                    // releases the stream and rewinds again, even if the parser throws, so the
                    // next parser and later decodes start at offset 0.
                    val type = try {
                        stream = RecyclingStream(FileInputStream(rewinder.rewindAndGet().fileDescriptor), pool)
                        parser.getType(stream)
                    } finally {
                        stream?.release()
                        rewinder.rewindAndGet()
                    }
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type
                    }
                }
                ImageHeaderParser.ImageType.UNKNOWN
            }
        }
    }

    /**
     * Converts the framework metadata by writing it to a Parcel and reading it back; a null from
     * the controller gives null.
     */
    fun getMediaMetadata(): MediaMetadataCompat? {
        val metadata: MediaMetadata? = (this.primary as android.support.v4.media.session.b).a.metadata
        val compat: MediaMetadataCompat?
        if (metadata != null) {
            val parcel = Parcel.obtain()
            metadata.writeToParcel(parcel, 0)
            // The read must start at position 0, because writing left the position at the end of
            // the data.
            parcel.setDataPosition(0)
            compat = MediaMetadataCompat.CREATOR.createFromParcel(parcel)
            parcel.recycle()
            compat.l = metadata
        } else {
            compat = null
        }
        return compat
    }

    /**
     * Clamps time to [0, 1] and finds it among the sorted positions in tertiary. An exact match at
     * index 0 gives 0.0, an exact match anywhere else keeps 1.0, and a miss integrates the periods
     * up to time.
     */
    fun interpolate(time: Double): Double {
        var t = time
        var value = 1.0
        if (t < 0.0) {
            t = 0.0
        } else if (t > 1.0) {
            t = 1.0
        }
        val index = Arrays.binarySearch(this.tertiary as DoubleArray, t)
        if (index <= 0) {
            if (index != 0) {
                // For a miss, insertion − 1 is the first position after t and insertion − 2 is the
                // last one before it; a t below the first position would need index −1, so the
                // positions are expected to start at 0.
                val insertion = -index
                val periods = this.primary as FloatArray
                val period = periods[insertion - 1]
                val prevPeriod = periods[insertion - 2]
                val positions = this.tertiary as DoubleArray
                val position = positions[insertion - 1]
                val prevPosition = positions[insertion - 2]
                // Example: positions [0, 0.5, 1] and t = 0.25 give index −2 and insertion 2, so
                // the segment runs from position 0 to position 0.5 and the slope is (periods[1] −
                // periods[0]) / 0.5.
                val slope = (period - prevPeriod) / (position - prevPosition)
                // The second term adds slope·(t² − p²)/2, the integral of the linear part of the
                // period from the previous position p to t.
                value = NumericHelper.accumulate(
                    t,
                    prevPosition,
                    prevPeriod - slope * prevPosition,
                    (this.secondary as DoubleArray)[insertion - 2]
                ) + (t * t - prevPosition * prevPosition) * slope / 2.0
            } else {
                value = 0.0
            }
        }
        return value
    }

    /**
     * Asks the remote stub first; if there is none, or the call throws RemoteException, it falls
     * back to the framework state, converted, or null when that state is null.
     */
    fun getPlaybackState(): PlaybackStateCompat? {
        val controller = this.primary as android.support.v4.media.session.b
        val token = controller.e
        if (token.d() != null) {
            try {
                return token.d().L()
            } catch (e: RemoteException) {
                Log.e("MediaControllerCompat", "Dead object in getPlaybackState.", e)
            }
        }
        val playbackState = controller.a.playbackState
        return if (playbackState != null) PlaybackStateCompat.d(playbackState) else null
    }

    /**
     * Puts the switch into the secondary groups, which snapshotSwitches reads.
     */
    fun getOrCreateSwitchById(id: String, switchSettings: SwitchSettings): ToggleState {
        return getOrCreateSwitch(this.secondary as LinkedHashMap<Any?, Any?>, id, switchSettings)
    }

    companion object {
        @JvmField
        var instance: VariantHolder? = null

        /**
         * Groups switches by card id and then by switch id; an existing switch is returned
         * unchanged, so later settings do not reset its current state.
         */
        @JvmStatic
        fun getOrCreateSwitch(
            grouped: LinkedHashMap<Any?, Any?>,
            typeClassName: String,
            switchCard: SwitchSettings
        ): ToggleState {
            // The first switch for a card id creates that card's inner map together with the
            // switch.
            val switches = grouped[typeClassName] as MutableMap<Any?, Any?>?
            if (switches == null) {
                val switch = MutableToggleState(switchCard.currentValue)
                grouped[typeClassName] = mutableMapOf<Any?, Any?>(switchCard.id to switch)
                return switch
            }
            var switch = switches[switchCard.id] as ToggleState?
            if (switch == null) {
                switch = MutableToggleState(switchCard.currentValue)
                switches[switchCard.id] = switch
            }
            return switch
        }

        /**
         * Kind 24 holders are created this way; the caller should end with recycleAttributes.
         */
        @JvmStatic
        fun obtainStyled(context: Context, set: AttributeSet?, attrs: IntArray): VariantHolder {
            return VariantHolder(context, context.obtainStyledAttributes(set, attrs))
        }

        @JvmStatic
        fun obtainStyledWithDefaults(
            context: Context,
            set: AttributeSet?,
            attrs: IntArray,
            defStyleAttr: Int,
            defStyleRes: Int
        ): VariantHolder {
            return VariantHolder(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes))
        }

        /**
         * Builds a settings URL over https with the authority from secondary and the path
         * spi/v2/platforms/android/gmp/<appId>/settings.
         */
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun buildSettingsUrl(holder: VariantHolder): URL {
            val builder = Uri.Builder()
                .scheme("https")
                .authority(holder.secondary as String)
                .appendPath("spi")
                .appendPath("v2")
                .appendPath("platforms")
                .appendPath("android")
                .appendPath("gmp")
            val appInfo = holder.primary as AppInfo
            val settingsBuilder = builder.appendPath(appInfo.appId).appendPath("settings")
            val versions = appInfo.versions
            // Adds build_version and display_version query parameters from the app info's
            // versions.
            val queryBuilder = settingsBuilder
                .appendQueryParameter("build_version", versions.buildVersion)
                .appendQueryParameter("display_version", versions.displayVersion)
            // Throws MalformedURLException if the built text is not a valid URL.
            return URL(queryBuilder.build().toString())
        }
    }
}
