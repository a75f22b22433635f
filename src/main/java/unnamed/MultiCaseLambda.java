/*
 * Bundles many unrelated one-argument callbacks into one type: each instance keeps a receiver and
 * a caseIndex fixed at construction, and invoke uses caseIndex to choose a branch that casts the
 * receiver and argument to the types it needs and acts on them. Several branches hand off to
 * private helpers further down, and any index outside 0–27 reaches the mediation dispatch after
 * the switch. Callers must pair each caseIndex with a receiver and argument of matching types, or
 * the casts throw ClassCastException. Most branches return UnitValue.INSTANCE; the rest return
 * null, a boolean, float, int, type or string.
 */
package unnamed;

import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.mediation.data.MediationResultPayload;
import com.usercentrics.sdk.ui.components.cookie.UCCookiesView;
import com.usercentrics.sdk.ui.secondLayer.component.footer.UCSecondLayerFooter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;

import se.synenia.media.reader.consentmanagement.UsercentricsCmpModule;

/**
 * Single-argument function whose behaviour is selected by {@code caseIndex}.
 */
public final class MultiCaseLambda extends LambdaBase implements UnaryFunction {
    /**
     * Set once in a constructor and never changed; values outside 0–27 select the mediation
     * fallback in invoke.
     */
    public final int caseIndex;
    /**
     * Captured object that every branch casts to its own type; one instance always acts on the
     * same receiver.
     */
    public final Object receiver;

    public MultiCaseLambda(Object receiver, int caseIndex) {
        super(1);
        this.caseIndex = caseIndex;
        this.receiver = receiver;
    }

    /**
     * Always builds case 0 with refinable as the receiver; owner, type and attributes are not
     * stored.
     */
    public MultiCaseLambda(RefinableClass refinable, OwnerInfo owner, SimpleTypeInfo type, ErasureAttributes attributes) {
        super(1);
        this.caseIndex = 0;
        this.receiver = refinable;
    }

    /**
     * Null-checks the refiner, then refines the receiver only when it is a RefinableClass; the
     * refiner is not passed on, and the result is always null.
     */
    private final Object refineWith(Object typeRefiner) {
        Preconditions.checkNotNullParameter(((TypeRefiner)typeRefiner), "kotlinTypeRefiner");
        RefinableClass refinable = this.receiver instanceof RefinableClass ? ((RefinableClass)this.receiver) : null;
        if(refinable != null) {
            TypeRefinement.refine(refinable);
        }
        return null;
    }

    /**
     * Wraps the throwable in a CancellationException carrying a fixed message, then shuts the
     * receiver recomposer down in one of two ways depending on whether a runner job exists.
     */
    private final Object onEffectJobCompleted(Object throwable) {
        CancellationException cancellation = ExceptionFactory.cancellation("Recomposer effect job completed", ((Throwable)throwable));
        // Holding stateLock makes the runnerJob check and the state writes a single step for any
        // other code that takes the same lock.
        synchronized(((RecomposerCore)this.receiver).stateLock) {
            JobHandle runnerJob = ((RecomposerCore)this.receiver).runnerJob;
            // With a runner job, state becomes ShuttingDown, the job is cancelled with the same
            // cause, workContinuation is dropped, and a CompletionLambda holding the recomposer
            // and the original throwable runs when the job completes; without one, the
            // cancellation becomes closeCause and state goes straight to ShutDown.
            if(runnerJob != null) {
                ((RecomposerCore)this.receiver).state.setValue(RecomposerState.ShuttingDown);
                StateCell runningRecomposers = RecomposerCore.runningRecomposers;
                runnerJob.cancel(cancellation);
                ((RecomposerCore)this.receiver).workContinuation = null;
                runnerJob.invokeOnCompletion(new CompletionLambda(0, ((RecomposerCore)this.receiver), ((Throwable)throwable)));
            }
            else {
                ((RecomposerCore)this.receiver).closeCause = cancellation;
                ((RecomposerCore)this.receiver).state.setValue(RecomposerState.ShutDown);
            }
        }
        return UnitValue.INSTANCE;
    }

    // Non-synthetic methods, leaving out the generated values()/valueOf(String) of enums.
    private final Object isRelevantMethod(Object argument) {
        Method method = (Method)argument;
        // Worked cases for an enum receiver type: valueOf(String) and values() give false, while
        // valueOf(int) and values(int) give true because their parameter lists differ.
        return method.isSynthetic() ? false : (!((JavaClassWrapper)this.receiver).type.isEnum() ? true : "values".equals(method.getName()) && method.getParameterTypes().length == 0 ? false : (!"valueOf".equals(method.getName()) ? true : !Arrays.equals(method.getParameterTypes(), new Class[]{String.class})));
    }

    @Override  // UnaryFunction
    public Object invoke(Object argument) {
        switch(this.caseIndex) {
            case 0: {
                return this.refineWith(((TypeRefiner)argument));
            }
            case 1: {
                return this.onEffectJobCompleted(((Throwable)argument));
            }
            case 2: {
                ((ValueSink)this.receiver).send(argument);
                return UnitValue.INSTANCE;
            }
            case 3: {
                return this.isRelevantMethod(argument);
            }
            case 4: {
                ValuePredicate predicate = ((PredicateHolder)this.receiver).predicate;
                // A missing predicate accepts every value and returns true.
                return predicate == null ? true : predicate.test(argument);
            }
            case 5: {
                float delta = ((Number)argument).floatValue();
                ScrollStateHolder scrollState = (ScrollStateHolder)this.receiver;
                // The target includes the fractional remainder left from earlier calls, so
                // sub-unit deltas add up across calls instead of being lost.
                float target = scrollState.value.getIntValue() + delta + scrollState.accumulator;
                float clamped = StdlibUtils.coerceIn(target, 0.0f, scrollState.maxValue.getIntValue());
                boolean withinBounds = target == clamped;
                IntStateHolder value = scrollState.value;
                float consumed = clamped - value.getIntValue();
                int rounded = KotlinHelpers.roundToInt(consumed);
                // Only the rounded whole part moves the int value; the leftover fraction goes back
                // into accumulator for the next call. E.g. value 10, accumulator 0.3, delta 5.4
                // gives target 15.7, consumed 5.7, value 16 and accumulator -0.3.
                value.setIntValue(value.getIntValue() + rounded);
                scrollState.accumulator = consumed - rounded;
                // Returns the full delta when the target fits in [0, maxValue], otherwise only the
                // consumed part; e.g. value 98, max 100, delta 5 gives target 103, clamped 100,
                // value 100, and 2.0 is returned.
                return withinBounds ? delta : consumed;
            }
            case 6: {
                Coordinates coordinates = (Coordinates)argument;
                ((SelectionOwner)this.receiver).state.coordinates = coordinates;
                return UnitValue.INSTANCE;
            }
            case 7: {
                TextLocaleSetter.setLocale((LocaleListValue)argument, ((TextPaintHolder)this.receiver).textPaint);
                return UnitValue.INSTANCE;
            }
            case 8: {
                ((CompletionListener)this.receiver).onComplete();
                return UnitValue.INSTANCE;
            }
            case 9: {
                EventArgument eventArgument = (EventArgument)argument;
                Preconditions.checkNotNullParameter(eventArgument, "it");
                ((CompletionLambda)this.receiver).invoke(eventArgument);
                return UnitValue.INSTANCE;
            }
            case 10: {
                Preconditions.checkNotNullParameter(((UnitValue)argument), "it");
                ((NoArgFunction)this.receiver).invoke();
                return UnitValue.INSTANCE;
            }
            case 11: {
                CallableInfo callable = (CallableMemberInfo)argument;
                Preconditions.checkNotNullParameter(callable, "it");
                // Looks up the value parameter at the receiver parameter's index in the argument
                // callable's list; List.get throws if that index is out of range.
                TypeInfo type = ((ValueParameterInfoImpl)(ValueParameterInfo)callable.valueParameters().get(((ValueParameterInfo)this.receiver).index)).getType();
                Preconditions.checkNotNullExpressionValue(type, "it.valueParameters[p.index].type");
                return type;
            }
            case 12: {
                // Copies each layer property from the receiver modifier into the scope. Some go
                // through setters; others are written directly, and their mutatedFields bit is set
                // only when the value actually differs, so an unchanged value leaves its bit
                // clear.
                LayerPropertiesScope scope = (LayerPropertiesScope)argument;
                LayerPropertiesModifier modifier = (LayerPropertiesModifier)this.receiver;
                scope.setScaleX(modifier.scaleX);
                scope.setScaleY(modifier.scaleY);
                scope.setAlpha(modifier.alpha);
                // Properties written directly are flagged as changed in mutatedFields.
                float translationX = modifier.translationX;
                if(scope.translationX != translationX) {
                    scope.mutatedFields |= 8;
                    scope.translationX = translationX;
                }
                scope.setTranslationY(modifier.translationY);
                scope.setShadowElevation(modifier.shadowElevation);
                float rotationX = modifier.rotationX;
                if(scope.rotationX != rotationX) {
                    scope.mutatedFields |= 0x100;
                    scope.rotationX = rotationX;
                }
                float rotationY = modifier.rotationY;
                if(scope.rotationY != rotationY) {
                    scope.mutatedFields |= 0x200;
                    scope.rotationY = rotationY;
                }
                float rotationZ = modifier.rotationZ;
                if(scope.rotationZ != rotationZ) {
                    scope.mutatedFields |= 0x400;
                    scope.rotationZ = rotationZ;
                }
                float cameraDistance = modifier.cameraDistance;
                if(scope.cameraDistance != cameraDistance) {
                    scope.mutatedFields |= 0x800;
                    scope.cameraDistance = cameraDistance;
                }
                scope.setTransformOrigin(modifier.transformOrigin);
                scope.setShape(modifier.shape);
                boolean clip = modifier.clip;
                if(scope.clip != clip) {
                    scope.mutatedFields |= 0x4000;
                    scope.clip = clip;
                }
                if(!Preconditions.areEqual(null, null)) {
                    scope.mutatedFields |= 0x20000;
                }
                scope.setAmbientShadowColor(modifier.ambientShadowColor);
                scope.setSpotShadowColor(modifier.spotShadowColor);
                int compositingStrategy = modifier.compositingStrategy;
                // Compositing strategies are compared through CompositingStrategyKind.areEqual
                // instead of plain inequality.
                if(!CompositingStrategyKind.areEqual(scope.compositingStrategy, compositingStrategy)) {
                    scope.mutatedFields |= 0x8000;
                    scope.compositingStrategy = compositingStrategy;
                }
                return UnitValue.INSTANCE;
            }
            case 13: {
                return this.reportFailure(argument);
            }
            case 14: {
                return this.emitBuffered(argument);
            }
            case 15: {
                Throwable cause = (Throwable)argument;
                PendingCallHolder holder = (PendingCallHolder)this.receiver;
                PendingCall pendingCall = holder.pendingCall;
                // Fails the pending call, if any, with the cause before clearing it.
                if(pendingCall != null) {
                    pendingCall.fail(cause);
                }
                // Cleared even when already null, so this path fails each pending call at most
                // once.
                holder.pendingCall = null;
                return UnitValue.INSTANCE;
            }
            case 16: {
                Throwable cause = (Throwable)argument;
                Preconditions.checkNotNullParameter(cause, "it");
                // Wraps the cause in a ConsentException with a fixed message and hands it to the
                // receiver ErrorHandler.
                ConsentException exception = new ConsentException("Something went wrong while fetching the TCF data.", cause);
                ((ErrorHandler)this.receiver).invoke(exception);
                return UnitValue.INSTANCE;
            }
            case 17: {
                EraseRequest request = (EraseRequest)argument;
                TypeParameterInfo typeParameter = request.typeParameter;
                UpperBoundEraser eraser = (UpperBoundEraser)this.receiver;
                ErasureAttributes attributes = request.attributes;
                Set visited = attributes.visitedTypeParameters;
                // A type parameter already in the visited set is not expanded again; the default
                // type for the attributes is returned, so a parameter reached again through its
                // own bounds stops the descent.
                if(visited != null && visited.contains(typeParameter.original())) {
                    return eraser.defaultTypeFor(attributes);
                }
                SimpleTypeInfo defaultType = typeParameter.defaultType();
                Preconditions.checkNotNullExpressionValue(defaultType, "typeParameter.defaultType");
                // The LinkedHashSet keeps parameters in the order collectTypeParameters adds them
                // and drops duplicates.
                LinkedHashSet collected = new LinkedHashSet();
                TypeParameterUtils.collectTypeParameters(defaultType, defaultType, collected, visited);
                int capacity = MapSizing.capacityFor(CollectionSizing.sizeOrDefault(collected, 10));
                // The map capacity comes from the collected size, or 10 when there is none, and is
                // never below 16.
                Map projections = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                for(TypeParameterInfo parameter : (LinkedHashSet<TypeParameterInfo>)collected) {
                    TypeProjectionInfo projection;
                    // Already visited parameters become star projections; the others are projected
                    // over their erased upper bound, computed with typeParameter added to the
                    // visited set, or with a new single-element set if none existed.
                    if(visited != null && visited.contains(parameter)) {
                        projection = StarProjections.starProjection(parameter, attributes);
                    }
                    else {
                        Set currentVisited = attributes.visitedTypeParameters;
                        projection = ComposeConverter.computeProjection(parameter, attributes, eraser,
                                eraser.erasedUpperBound(parameter, ErasureAttributes.copy(attributes, null, false,
                                        currentVisited != null ? StdlibUtils.plusElement(currentVisited, typeParameter) : StdlibUtils.setOf(typeParameter), null, 47)));
                    }
                    projections.put(parameter.typeConstructor(), projection);
                }
                // Substituting these projections into typeParameter's upper bounds gives the
                // candidate erased bounds.
                MapTypeSubstitution substitution = new MapTypeSubstitution(projections, false);
                Substitutor substitutor = new Substitutor(substitution);
                List upperBounds = typeParameter.getUpperBounds();
                Preconditions.checkNotNullExpressionValue(upperBounds, "typeParameter.upperBounds");
                UpperBoundSet bounds = eraser.substituteUpperBounds(substitutor, upperBounds, attributes);
                // Exactly one computed bound is returned; more than one throws
                // IllegalArgumentException, and none falls back to the default type for the
                // attributes.
                if(!bounds.items.isEmpty()) {
                    if(bounds.items.count != 1) {
                        throw new IllegalArgumentException("Should only be one computed upper bound if no need to intersect all bounds");
                    }
                    return (TypeInfo)CollectionElements.single(bounds);
                }
                return eraser.defaultTypeFor(attributes);
            }
            case 18: {
                TypeProjectionValue projection = (TypeProjectionValue)argument;
                Preconditions.checkNotNullParameter(projection, "it");
                ((TypeReferenceImpl)this.receiver).getClass();
                VarianceKind variance = projection.variance;
                // A null variance renders as the star "*". Otherwise the type is rendered with
                // render(true) when it is a TypeReferenceImpl, or with String.valueOf, and then
                // prefixed by its variance; e.g. OUT over "String" gives "out String".
                if(variance == null) {
                    return "*";
                }
                TypeValue type = projection.type;
                TypeReferenceImpl reference = type instanceof TypeReferenceImpl ? ((TypeReferenceImpl)type) : null;
                String rendered = reference == null ? null : reference.render(true);
                if(rendered == null) {
                    rendered = String.valueOf(type);
                }
                switch(variance) {
                    case INVARIANT: {
                        return rendered;
                    }
                    case IN: {
                        return "in " + rendered;
                    }
                    case OUT: {
                        return "out " + rendered;
                    }
                    default: {
                        throw new UnmatchedBranchError(false);
                    }
                }
            }
            case 19: {
                Preconditions.checkNotNullParameter(((String)argument), "it");
                // Successive calls return consecutive integers from the shared AtomicInteger; the
                // String argument is only null-checked.
                return ((AtomicInteger)((CounterHolder)this.receiver).counter).getAndIncrement();
            }
            case 20: {
                Preconditions.checkNotNullParameter(((ModuleInfo)argument), "it");
                // The module is only null-checked; the captured receiver type is always returned.
                return (TypeInfo)this.receiver;
            }
            case 21: {
                List disclosures = (List)argument;
                Preconditions.checkNotNullParameter(disclosures, "disclosures");
                UCCookiesView.c(((UCCookiesView)this.receiver), disclosures);
                return UnitValue.INSTANCE;
            }
            case 22: {
                List items = (List)argument;
                Preconditions.checkNotNullParameter(items, "it");
                ((MultiCaseLambda)this.receiver).invoke(items);
                return UnitValue.INSTANCE;
            }
            case 23: {
                boolean toggled = ((Boolean)argument).booleanValue();
                ((CcpaToggleModel)this.receiver).toggled = toggled;
                // Stores the toggle state, then tracks CCPA_TOGGLES_ON or CCPA_TOGGLES_OFF; with
                // no tracker set, a new BooleanStrings instance receives the event.
                CmpEvent cmpEvent = toggled ? CmpEvent.CCPA_TOGGLES_ON : CmpEvent.CCPA_TOGGLES_OFF;
                CmpEventTracker tracker = CmpEventTracking.tracker;
                (tracker == null ? new BooleanStrings() : tracker).track(cmpEvent);
                return UnitValue.INSTANCE;
            }
            case 24: {
                boolean checked = ((Boolean)argument).booleanValue();
                FooterViewModel viewModel = ((UCSecondLayerFooter)this.receiver).p;
                // A null viewModel ends the call with an exception, so checked is only written on
                // a footer whose viewModel is set.
                if(viewModel == null) {
                    Preconditions.throwUninitialized("viewModel");
                    throw null;
                }
                viewModel.toggleState.checked = checked;
                return UnitValue.INSTANCE;
            }
            case 25: {
                SettingsEvent event = (SettingsEvent)argument;
                Preconditions.checkNotNullParameter(event, "it");
                SettingsData data = event.data;
                SettingsPresenter presenter = (SettingsPresenter)this.receiver;
                // Texts and variant are stored before the pending view is bound, so the binding
                // sees the updated fields.
                presenter.texts = data.texts;
                presenter.variant = data.variant;
                BoundView pendingView = presenter.pendingView;
                if(pendingView != null) {
                    presenter.bind(pendingView);
                }
                return UnitValue.INSTANCE;
            }
            case 26: {
                ConsentException offlineError = (ConsentException)argument;
                Preconditions.checkNotNullParameter(offlineError, "it");
                // Logs the offline error only when an SDK instance and its logger both exist; the
                // failure is reported either way.
                ConsentSdkInstance instance = ConsentSdkState.currentInstance();
                if(instance != null) {
                    ConsentLogger consentLogger = instance.logger();
                    if(consentLogger != null) {
                        consentLogger.error("Usercentrics SDK was not able to initialize offline, cannot initialize, please make sure the internet connection is fine and retry", offlineError);
                    }
                }
                ConsentException initializeOnlineError = (ConsentException)this.receiver;
                Preconditions.checkNotNullParameter(initializeOnlineError, "initializeOnlineError");
                InitFailedException.Companion.getClass();
                String reason = initializeOnlineError.errorMessage;
                // Maps the earlier online error's message to a reason: failing to fetch the Rule
                // Set or the languages gives the network reason, missing languages or an unknown
                // Rule Set ID gives the configuration reason, and anything else gives the generic
                // one. errorMessage must not be null, because a switch on a null String throws
                // NullPointerException.
                switch(reason) {
                    case "Something went wrong while fetching the Rule Set.": 
                    case "Something went wrong while fetching the available languages.": {
                        reason = "Unable to initialise due to poor or no network connection.";
                        break;
                    }
                    default: {
                        switch(reason) {
                            case "Unable to find available languages, please make sure your settingsID and version are correct.": 
                            case "Unable to find the Rule Set, please make sure your ruleSetID is correct.": {
                                reason = "Unable to initialise due to wrong configuration, please make sure your settingsID/ruleSetID is correct.";
                                break;
                            }
                            default: {
                                reason = "Something went wrong during the initialisation.";
                            }
                        }
                    }
                }
                String failureMessage = "Usercentrics initialization failed: " + reason;
                // E.g. a Rule Set fetch failure is reported as a failed result whose
                // InitFailedException reads "Usercentrics initialization failed: Unable to
                // initialise due to poor or no network connection." and has no cause.
                ConsentSdkState.reportInitResult(KotlinHelpers.createFailure(new InitFailedException(failureMessage, null)));
                return UnitValue.INSTANCE;
            }
            case 27: {
                Object value = ((OutcomeBox)argument).value;
                // A value that is not an OutcomeFailure is taken as a ConsentFacade, and its
                // service consents and shouldShowCmp are given to the ready callback as a
                // UsercentricsReadyStatus.
                if(!(value instanceof OutcomeFailure)) {
                    ConsentFacade consentFacade = (ConsentFacade)value;
                    boolean shouldShowCmp = consentFacade.shouldShowCmp();
                    ((ReadyCallback)this.receiver).invoke(new UsercentricsReadyStatus(consentFacade.getServiceConsents(), shouldShowCmp));
                }
                Throwable failure = OutcomeBox.exceptionOrNull(value);
                // A failure's throwable is cast to ConsentException and passed to
                // UsercentricsCmpModule as an InitError.
                if(failure != null) {
                    UsercentricsCmpModule.handleInitError(new InitError(((ConsentException)failure)));
                }
                return UnitValue.INSTANCE;
            }
        }
        // Every caseIndex outside 0–27 lands here: the payload is wrapped in a PayloadAction and
        // dispatched to the receiver ConsentFacade's mediation.
        MediationResultPayload mediationResultPayload = (MediationResultPayload)argument;
        Preconditions.checkNotNullParameter(mediationResultPayload, "it");
        ((ConsentFacade)this.receiver).dependencies.mediation().dispatch(new PayloadAction(mediationResultPayload, 2));
        return UnitValue.INSTANCE;
    }

    /**
     * Fixes case 27 with readyCallback as the receiver; options is not stored.
     */
    public MultiCaseLambda(ReadyCallback readyCallback, OptionsInfo options) {
        super(1);
        this.caseIndex = 27;
        this.receiver = readyCallback;
    }

    /**
     * Records a read of value for the observer's current scope while holding the observer's lock;
     * the current map and scope must both be set, or checkNotNull throws.
     */
    private final Object emitBuffered(Object value) {
        StateObserver observer = (StateObserver)this.receiver;
        synchronized(observer.lock) {
            ObservedScopes scopes = observer.currentMap;
            Preconditions.checkNotNull(scopes);
            ScopeKey scope = scopes.currentScope;
            Preconditions.checkNotNull(scope);
            int token = scopes.currentToken;
            ObjectIntMap reads = scopes.currentScopeReads;
            // The per-scope read map is created on the first read and registered in scopeToValues,
            // so later reads in the same scope reuse it through currentScopeReads.
            if(reads == null) {
                reads = new ObjectIntMap();
                scopes.currentScopeReads = reads;
                scopes.scopeToValues.put(scope, reads);
            }
            scopes.recordRead(value, token, scope, reads);
        }
        return UnitValue.INSTANCE;
    }

    private final Object reportFailure(Object argument) {
        Throwable throwable = (Throwable)argument;
        // A null throwable skips the state update, but the file path is still removed below.
        if(throwable != null) {
            StateCell stateFlow = ((FileBackedStore)this.receiver).stateFlow;
            FailedState failedState = new FailedState(throwable);
            stateFlow.getClass();
            stateFlow.updateState(null, failedState);
        }
        Object lock = FileBackedStore.activeFilesLock;
        // activeFiles is static and shared by all stores, so removal takes the class-wide
        // activeFilesLock.
        synchronized(lock) {
            FileBackedStore.activeFiles.remove(((FileBackedStore)this.receiver).file().getAbsolutePath());
        }
        return UnitValue.INSTANCE;
    }
}
