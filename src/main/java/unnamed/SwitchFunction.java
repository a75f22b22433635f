/*
 * One function object whose id picks among many unrelated one-argument actions. These include Koin
 * module setup, HTTP timeout and response-validator setup, JSON settings changes, a cursor read, a
 * statement bind, fixed name lists and serializer lookups by name. Each case casts input to the
 * type it expects, so the id and the argument type must agree or a ClassCastException follows.
 * Setup cases change the object passed in and return UnitValue.INSTANCE. Lookup cases return the
 * value or serializer they find. Any id outside 0 to 28 falls to the default and gets the
 * StartPagePartEmpty serializer.
 */
package unnamed;

import org.koin.ksp.generated.ApiKoinModuleGense_synenia_prenlyapi_di_moduleKt;
import org.koin.ksp.generated.AppKoinModuleGense_synenia_media_reader_di_moduleKt;
import org.koin.ksp.generated.DomainKoinModuleGense_synenia_prenly_domain_di_moduleKt;

import se.synenia.media.reader.replica.interstitials.InterstitialWebViewExtKt;
import se.synenia.media.reader.reporting.Analytics;
import se.synenia.media.reader.screens.mycontent.downloaded.DownloadedIssueInfoPreprocessor;
import se.synenia.media.reader.web.JavascriptBridge;
import se.synenia.prenly.domain.model.IssueInfo;
import se.synenia.prenly.domain.serialization.JsonKt;
import se.synenia.storage.model.appconfig.NoAuthModule;
import se.synenia.storage.model.appconfig.NoCmp;
import se.synenia.storage.model.appconfig.UnknownStatisticsModule;
import se.synenia.storage.model.startpage.StartPagePartEmpty;

public final class SwitchFunction implements SingleArgFunction {
    /**
     * Fixed at construction; chooses the switch branch in invoke.
     */
    public final int id;

    public SwitchFunction(int id) {
        this.id = id;
    }

    public final Object invoke(Object input) {
        switch (this.id) {
            case 0:
                return Analytics.configureWith((AnalyticsInput)input);
            case 1:
                return ApiKoinModuleGense_synenia_prenlyapi_di_moduleKt.c((org.koin.core.module.Module)input);
            case 2:
                return AppKoinModuleGense_synenia_media_reader_di_moduleKt.y((org.koin.core.module.Module)input);
            case 3:
                {
                    TimeoutConfig config = (TimeoutConfig)input;
                    Preconditions.checkNotNullParameter(config, "$this$install");
                    // Sets both the request timeout and the connect timeout to 15000 ms, which is
                    // 15 seconds, and runs checkTimeout before each assignment.
                    Long timeout = 15000L;
                    TimeoutConfig.checkTimeout(timeout);
                    config.requestTimeoutMillis = timeout;
                    TimeoutConfig.checkTimeout(timeout);
                    config.connectTimeoutMillis = timeout;
                    return UnitValue.INSTANCE;
                }
            case 4:
                {
                    ResponseValidatorConfig config = (ResponseValidatorConfig)input;
                    Preconditions.checkNotNullParameter(config, "$this$HttpResponseValidator");
                    // Appends a new validator wrapper on every call, so invoking this twice on the
                    // same config registers two validators.
                    SuspendBlock block = new SuspendBlock(3, null);
                    config.validators.add(new ValidatorWrapper(block));
                    return UnitValue.INSTANCE;
                }
            case 5:
                {
                    JsonSettings json = (JsonSettings)input;
                    Preconditions.checkNotNullParameter(json, "$this$Json");
                    // With explicitNulls off, kotlinx JSON leaves null properties out when
                    // encoding and treats missing ones as null when decoding.
                    json.explicitNulls = false;
                    return UnitValue.INSTANCE;
                }
            case 6:
                {
                    JsonSettings json = (JsonSettings)input;
                    Preconditions.checkNotNullParameter(json, "$this$Json");
                    // coerceInputValues makes kotlinx JSON decode invalid input, such as null for
                    // a non-null property or an unknown enum name, to the property's default
                    // value.
                    json.coerceInputValues = true;
                    return UnitValue.INSTANCE;
                }
            case 7:
                return DomainKoinModuleGense_synenia_prenly_domain_di_moduleKt.b((org.koin.core.module.Module)input);
            case 8:
                return DownloadedIssueInfoPreprocessor.preprocessIssue((IssueInfo)input);
            case 9:
                {
                    QueryCursor cursor = (QueryCursor)input;
                    Preconditions.checkNotNullParameter(cursor, "cursor");
                    // Reads the first column (index 0) as a Long and checks it against null before
                    // returning it.
                    Long value = cursor.getLong(0);
                    Preconditions.checkNotNull(value);
                    return value;
                }
            case 10:
                {
                    StatementBinder binder = (StatementBinder)input;
                    Preconditions.checkNotNullParameter(binder, "$this$execute");
                    // Binds the constant to parameter index 0 of the statement being executed.
                    binder.bindLong(0, 604800L);
                    return UnitValue.INSTANCE;
                }
            case 11:
                {
                    // Cases 11 and 12 emit the same five names in the same order; case 13 emits
                    // only "event".
                    SingleArgFunction emit = (SingleArgFunction)input;
                    Preconditions.checkNotNullParameter(emit, "emit");
                    emit.invoke("environment");
                    emit.invoke("event");
                    emit.invoke("user_consent");
                    emit.invoke("user_data");
                    emit.invoke("visit");
                    return UnitValue.INSTANCE;
                }
            case 12:
                {
                    SingleArgFunction emit = (SingleArgFunction)input;
                    Preconditions.checkNotNullParameter(emit, "emit");
                    emit.invoke("environment");
                    emit.invoke("event");
                    emit.invoke("user_consent");
                    emit.invoke("user_data");
                    emit.invoke("visit");
                    return UnitValue.INSTANCE;
                }
            case 13:
                {
                    SingleArgFunction emit = (SingleArgFunction)input;
                    Preconditions.checkNotNullParameter(emit, "emit");
                    emit.invoke("event");
                    return UnitValue.INSTANCE;
                }
            case 14:
                return InterstitialWebViewExtKt.configureJson((JsonSettings)input);
            case 15:
                return JavascriptBridge.configureJson((JsonSettings)input);
            case 16:
                return JavascriptBridge.Companion.onBridgeError((Exception)input);
            case 17:
                {
                    DescriptorBuilder builder = (DescriptorBuilder)input;
                    Preconditions.checkNotNullParameter(builder, "$this$buildSerialDescriptor");
                    // Adds the five JSON element kinds in a fixed order, each paired with a
                    // JsonDescriptorLambda numbered 10 to 14 in the same order. Reordering these
                    // calls changes the element order of the built descriptor.
                    JsonDescriptorLambda primitive = new JsonDescriptorLambda(10);
                    DescriptorBuilder.element(builder, "JsonPrimitive", new DeferredDescriptor(primitive));
                    JsonDescriptorLambda nullValue = new JsonDescriptorLambda(11);
                    DescriptorBuilder.element(builder, "JsonNull", new DeferredDescriptor(nullValue));
                    JsonDescriptorLambda literal = new JsonDescriptorLambda(12);
                    DescriptorBuilder.element(builder, "JsonLiteral", new DeferredDescriptor(literal));
                    JsonDescriptorLambda object = new JsonDescriptorLambda(13);
                    DescriptorBuilder.element(builder, "JsonObject", new DeferredDescriptor(object));
                    JsonDescriptorLambda array = new JsonDescriptorLambda(14);
                    DescriptorBuilder.element(builder, "JsonArray", new DeferredDescriptor(array));
                    return UnitValue.INSTANCE;
                }
            case 18:
                return JsonKt.configureJson((JsonSettings)input);
            case 19:
                // This JsonKt comes from a different package than the one used in cases 18, 20 and
                // 24, so it is named in full to avoid the clash.
                return se.synenia.media.reader.utils.serialization.JsonKt.configureJson((JsonSettings)input);
            case 20:
                // Cases 20 and 24 pass the name to two different JsonKt lookups,
                // defaultSerializerFor and fallbackSerializerFor.
                return JsonKt.defaultSerializerFor((String)input);
            case 21:
                {
                    JsonSettings json = (JsonSettings)input;
                    Preconditions.checkNotNullParameter(json, "$this$Json");
                    // ignoreUnknownKeys skips extra JSON fields instead of failing, and lenient
                    // accepts relaxed syntax such as unquoted strings.
                    json.ignoreUnknownKeys = true;
                    json.lenient = true;
                    return UnitValue.INSTANCE;
                }
            case 22:
                {
                    JsonSettings json = (JsonSettings)input;
                    Preconditions.checkNotNullParameter(json, "$this$Json");
                    // Takes the module from ModuleHolder. Case 26 takes it from
                    // DefaultModuleHolder instead and also turns off explicitNulls.
                    SerialModule module = (SerialModule)ModuleHolder.module.getValue();
                    Preconditions.checkNotNullParameter(module, "<set-?>");
                    json.serializersModule = module;
                    return UnitValue.INSTANCE;
                }
            case 23:
                {
                    // Cases 23, 25 and 27 and the default ignore the name and always return one
                    // fixed serializer each.
                    String name = (String)input;
                    return NoAuthModule.Companion.serializer();
                }
            case 24:
                return JsonKt.fallbackSerializerFor((String)input);
            case 25:
                {
                    String name = (String)input;
                    return NoCmp.Companion.serializer();
                }
            case 26:
                {
                    JsonSettings json = (JsonSettings)input;
                    Preconditions.checkNotNullParameter(json, "$this$Json");
                    json.explicitNulls = false;
                    SerialModule module = (SerialModule)DefaultModuleHolder.module.getValue();
                    Preconditions.checkNotNullParameter(module, "<set-?>");
                    json.serializersModule = module;
                    return UnitValue.INSTANCE;
                }
            case 27:
                {
                    String name = (String)input;
                    return UnknownStatisticsModule.INSTANCE.serializer();
                }
            case 28:
                // Returns the PodcastItem serializer only when the name equals "Podcast", and null
                // for every other name.
                return Preconditions.areEqual((String)input, "Podcast") ? PodcastItem.Companion.serializer() : null;
            default:
                {
                    String name = (String)input;
                    return StartPagePartEmpty.Companion.serializer();
                }
        }
    }

}
