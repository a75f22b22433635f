/*
 * One function object bundles nineteen unrelated one-argument callbacks and picks one by kind:
 * effect disposal, posting settings work, undelivered-element cleanup, scroll-animation
 * cancellation, drag-and-drop hit testing, graphics and transform-origin values, lazy-list scroll
 * requests, layout placement, saveable registration, and building the consent banner's first
 * layer. Each constructor fixes kind and stores up to three captured values in first, second and
 * third, whose types differ per kind and are cast back inside invoke. The banner cases fit
 * together by type: the default case builds a UiHolder and passes it to the lambda in first, kind
 * 17 turns a UiHolder into a PredefinedUIFactoryHolder for its callback, and kind 16 accepts such
 * a holder. Any throwable from a body leaves invoke unchanged through rethrow.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.DragEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.usercentrics.sdk.ui.banner.UCBannerContainerView;
import com.usercentrics.sdk.ui.firstLayer.UCFirstLayerView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MultiActionLambda extends Lambda implements Function1 {
    // Selects which of the bundled lambda bodies invoke runs
    public final int kind;
    /**
     * Captured values whose types and roles depend on kind; for kind 2, for example, first is the
     * queue, second the undelivered element and third the resumable task.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Creates kind 1, whose invoke posts a SettingsTask built from callback, request, host and the
     * received settings onto host's dispatcher.
     */
    public MultiActionLambda(ConsentHost host, Function1 callback, SettingsRequest request) {
        super(1);
        kind = 1;
        first = host;
        second = (Lambda) callback;
        third = request;
    }

    @Override
    public final Object invoke(Object o) {
        try {
            // factor starts at 1 and is flipped only by kind 3, while kind 6 uses it as the scaleY
            // fallback; index is the loop counter used by kinds 9 and 14.
            float factor = 1.0F;
            int index = 0;
            Unit unit = Unit.INSTANCE;
            Object first = this.first;
            Object second = this.second;
            Object third = this.third;
            switch (this.kind) {
                case 0:
                    {
                        EffectScope scope = (EffectScope) o;
                        EffectSource source = (EffectSource) first;
                        EffectListener listener = (EffectListener) third;
                        // A new DisposeAction is built from source, the captured second value and
                        // listener on every call.
                        return new DisposeAction(source, second, listener);
                    }
                case 1:
                    {
                        UiSettings settings = (UiSettings) o;
                        Preconditions.checkParameter(settings, "it");
                        ConsentHost host = (ConsentHost) first;
                        TaskDispatcher dispatcher = host.dispatcher;
                        Lambda callback = (Lambda) second;
                        SettingsRequest request = (SettingsRequest) third;
                        // The task is only posted, so invoke returns Unit without waiting for it
                        // to run.
                        dispatcher.post(new SettingsTask((Function1) callback, request, host, settings));
                        return unit;
                    }
                case 2:
                    {
                        Throwable e = (Throwable) o;
                        // ChannelSymbols.EMPTY marks the absence of an element, so the undelivered
                        // handler runs only for a real element.
                        if (second != ChannelSymbols.EMPTY) {
                            BufferedQueue queue = (BufferedQueue) first;
                            ExecutionContext context = ((ResumableTaskImpl) (ResumableTask) third).context;
                            // invokeOnUndelivered returns a failure instead of throwing it; a
                            // non-null failure goes to the context's exception handler rather than
                            // out of invoke.
                            StateException failure = DeliveryHelpers.invokeOnUndelivered(queue.onUndelivered, second, null);
                            if (failure != null) {
                                ExceptionHandling.handle(context, failure);
                            }
                        }
                        return unit;
                    }
                case 3:
                    {
                        float floatValue = ((Number) o).floatValue();
                        // When reverse is false the sign is flipped both on the way in and on the
                        // way out, so consumed has the input's direction. Example: reverse false
                        // and input 10 give delta -10, and if scrollBy returns -6 then consumed is
                        // 6.
                        if (!((ScrollingLogic) first).reverse) {
                            factor = -1.0F;
                        }
                        float delta = factor * floatValue;
                        float consumed = ((ScrollPerformer) second).scrollBy(delta) * factor;
                        // Absolute values are compared so negative inputs behave the same way; any
                        // shortfall cancels the animation, e.g. consumed 6 against input 10
                        // cancels with a message naming both numbers.
                        if (Math.abs(consumed) < Math.abs(floatValue)) {
                            String message = "Scroll animation cancelled because scroll was not consumed (" + consumed + " < "
                                    + floatValue + ")";
                            ((CancellableTask) third).cancel(CancellationUtils.exception(message, null));
                        }
                        return unit;
                    }
                case 4:
                    {
                        DragAndDropNode node = (DragAndDropNode) o;
                        BooleanHolder accepted = (BooleanHolder) first;
                        // accepted accumulates across the visited nodes: once any node has started
                        // it stays true.
                        boolean previous = accepted.value;
                        boolean started = node.onStarted((DragAndDropEvent) second);
                        // Only nodes that accept the start are added to the owner's
                        // interestedNodes, which kind 5 checks before hit testing.
                        if (started) {
                            ((DragAndDropController) NodeOwners.requireOwner((DragAndDropNode) third).getDragAndDropManager()).interestedNodes.add(node);
                        }
                        accepted.value = previous | started;
                        return Boolean.TRUE;
                    }
                case 5:
                    {
                        DragAndDropNode node = (DragAndDropNode) o;
                        // Only nodes registered as interested by kind 4 are hit-tested.
                        if (node instanceof DragAndDropNode && ((DragAndDropController) NodeOwners.requireOwner((DragAndDropNode) second).getDragAndDropManager()).interestedNodes.contains(node)) {
                            DragEvent event = (DragEvent) ((DragAndDropEvent) third).dragEvent;
                            // The event's x and y are packed into one offset for the bounds check;
                            // the first node containing the point is stored in first and traversal
                            // stops there.
                            if (DragHitTest.contains(node, OffsetUtils.pack(event.getX(), event.getY()))) {
                                ((ObjectHolder) first).value = node;
                                return TraversalAction.CancelTraversal;
                            }
                        }
                        return TraversalAction.ContinueTraversal;
                    }
                case 6:
                    {
                        GraphicsScope scope = (GraphicsScope) o;
                        ValueState alpha = (ValueState) first;
                        // Each missing state falls back to the identity value: alpha 1, scale 1 on
                        // both axes and a centered transform origin.
                        scope.setAlpha(alpha != null ? ((Number) alpha.getValue()).floatValue() : 1.0F);
                        ValueState scale = (ValueState) second;
                        scope.setScaleX(scale != null ? ((Number) scale.getValue()).floatValue() : 1.0F);
                        scope.setScaleY(scale != null ? ((Number) scale.getValue()).floatValue() : factor);
                        ValueState origin = (ValueState) third;
                        scope.setTransformOrigin(origin != null ? ((OriginValue) origin.getValue()).packedValue : OriginValue.CENTER);
                        return unit;
                    }
                case 7:
                    {
                        EnterExitState state = (EnterExitState) o;
                        // Ordinal 1 uses the captured origin as is, ordinal 0 prefers the enter
                        // spec's scale origin and then the exit spec's, ordinal 2 prefers exit
                        // before enter, and any other ordinal throws.
                        int ordinal = state.ordinal();
                        OriginValue origin;
                        select: switch (ordinal) {
                            case 1:
                                origin = (OriginValue) first;
                                break;
                            default:
                                {
                                    EnterSpec enter = (EnterSpec) second;
                                    ExitSpec exit = (ExitSpec) third;
                                    switch (ordinal) {
                                        case 0:
                                            {
                                                ScaleSpec enterScale = enter.data.scale;
                                                if (enterScale != null) {
                                                    origin = new OriginValue(enterScale.transformOrigin);
                                                    break select;
                                                }
                                                ScaleSpec exitScale = exit.data.scale;
                                                if (exitScale != null) {
                                                    origin = new OriginValue(exitScale.transformOrigin);
                                                    break select;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                ScaleSpec exitScale = exit.data.scale;
                                                if (exitScale != null) {
                                                    origin = new OriginValue(exitScale.transformOrigin);
                                                    break select;
                                                }
                                                ScaleSpec enterScale = enter.data.scale;
                                                if (enterScale != null) {
                                                    origin = new OriginValue(enterScale.transformOrigin);
                                                    break select;
                                                }
                                                break;
                                            }
                                        default:
                                            throw new StateException(false);
                                    }
                                    // Reached only when neither spec has a scale, leaving origin
                                    // null so that the center default applies.
                                    origin = null;
                                    break;
                                }
                        }
                        long packed = origin != null ? origin.packedValue : OriginValue.CENTER;
                        return new OriginValue(packed);
                    }
                case 8:
                    {
                        int intValue = ((Number) o).intValue();
                        // The item provider is fetched on every call, so the bounds check uses the
                        // current item count.
                        LazyItemProvider provider = (LazyItemProvider) ((ItemProviderLambda) first).invoke();
                        // Valid indexes run from 0 to count minus 1; with 5 items, index 5 throws
                        // with a message ending in "[0, 5)".
                        if (intValue < 0 || intValue >= provider.getItemCount()) {
                            String message = TextBuilders.prefixedNumber(intValue, "Can't scroll to index ", ", it is out of bounds [0, ")
                                    .append(provider.getItemCount()).append(')').toString().toString();
                            throw new IllegalArgumentException(message);
                        }
                        LazyListScrollState scrollState = (LazyListScrollState) third;
                        ScrollToItemTask task = new ScrollToItemTask(scrollState, intValue, null);
                        // The scroll runs asynchronously in the captured scope, and TRUE is
                        // returned as soon as it is launched.
                        Launcher.launch((TaskScope) second, null, null, task, 3);
                        return Boolean.TRUE;
                    }
                case 9:
                    {
                        PlacingScope scope = (PlacingScope) o;
                        ArrayList list = (ArrayList) first;
                        int size = list.size();
                        ChildPlacer selected;
                        // Places every list child except selected in list order, then places
                        // selected last even if it is not in the list; a null selected is skipped.
                        while (true) {
                            selected = (ChildPlacer) second;
                            if (index >= size) {
                                break;
                            }
                            ChildPlacer child = (ChildPlacer) list.get(index);
                            if (child != selected) {
                                child.placeIn(scope);
                            }
                            index++;
                        }
                        if (selected != null) {
                            selected.placeIn(scope);
                        }
                        ((TrackedValue) third).getValue();
                        return unit;
                    }
                case 10:
                    {
                        ByteBuffer buffer = (ByteBuffer) o;
                        Preconditions.checkParameter(buffer, "buffer");
                        int read;
                        try {
                            // Only SocketTimeoutException is wrapped together with the request
                            // data; any other throwable propagates unchanged and the holder keeps
                            // its previous value.
                            read = ((ReadableConnection) second).read(buffer);
                        } catch (Throwable e) {
                            throw e instanceof SocketTimeoutException ? TimeoutErrors.wrap((RequestData) third, (IOException) e) : e;
                        }
                        ((IntHolder) first).value = read;
                        return unit;
                    }
                case 11:
                    {
                        Throwable e = (Throwable) o;
                        // Performs the same cleanup as kind 2, but the handler, element and
                        // context are captured directly and there is no EMPTY check.
                        StateException failure = DeliveryHelpers.invokeOnUndelivered((Function1) first, second, null);
                        if (failure != null) {
                            ExceptionHandling.handle((ExecutionContext) third, failure);
                        }
                        return unit;
                    }
                case 12:
                    {
                        PlacingScope scope = (PlacingScope) o;
                        OffsetNode node = (OffsetNode) first;
                        boolean rtlAware = node.rtlAware;
                        MeasuringScope measureScope = (MeasuringScope) third;
                        MeasuredItem placeable = (MeasuredItem) second;
                        // The node's x and y are rounded to pixels with the measuring scope's
                        // density; rtlAware picks placeRelative instead of place.
                        if (rtlAware) {
                            PlacingScope.placeRelative(scope, placeable, DensityUtils.roundToPx(measureScope, node.x), DensityUtils.roundToPx(measureScope, node.y));
                        } else {
                            PlacingScope.place(scope, placeable, DensityUtils.roundToPx(measureScope, node.x), DensityUtils.roundToPx(measureScope, node.y));
                        }
                        return unit;
                    }
                case 13:
                    {
                        PlacingScope scope = (PlacingScope) o;
                        PaddingNode node = (PaddingNode) third;
                        PaddingSpec padding = node.paddingValues;
                        LayoutScope measureScope = (MeasuringScope) second;
                        // The start inset is resolved for the current layout direction, the top
                        // inset is taken as is, and the child is placed at that offset.
                        int start = DensityUtils.roundToPx(measureScope, padding.start(measureScope.getLayoutDirection()));
                        int top = DensityUtils.roundToPx(measureScope, node.paddingValues.top());
                        PlacingScope.place(scope, (MeasuredItem) first, start, top);
                        return unit;
                    }
                case 14:
                    {
                        PlacingScope scope = (PlacingScope) o;
                        LayoutDir layoutDirection = ((LayoutScope) third).getLayoutDirection();
                        RowColumnHelper helper = (RowColumnHelper) first;
                        RowColumnResult result = (RowColumnResult) second;
                        // Each item takes its cross alignment from its RowColumnParentData when
                        // one is set, and otherwise uses the helper's default.
                        for (; index < result.itemCount; index++) {
                            MeasuredItem placeable = ((MeasuredItem[]) helper.placeables)[index];
                            Preconditions.checkNotNull(placeable);
                            Object parentData = ((MeasurableChild) ((List) helper.measurables).get(index)).parentData();
                            RowColumnParentData data;
                            if (parentData instanceof RowColumnParentData) {
                                data = (RowColumnParentData) parentData;
                            } else {
                                data = null;
                            }
                            CrossAligner alignment;
                            if (data == null || (alignment = data.crossAlignment) == null) {
                                alignment = (CrossAligner) helper.crossAlignment;
                            }
                            LayoutOrientation horizontal = LayoutOrientation.Horizontal;
                            LayoutOrientation orientation = (LayoutOrientation) helper.orientation;
                            // The cross size is the height for a horizontal layout and the width
                            // otherwise, and the aligner receives the free cross space; e.g.
                            // crossAxisSize 100 and an item 40 high in a row leave 60.
                            int crossSize = orientation == horizontal ? placeable.height : placeable.width;
                            // Rows pass Ltr because their cross axis is vertical; columns pass the
                            // real layout direction.
                            int crossPosition = alignment.align(result.crossAxisSize - crossSize, orientation == horizontal ? LayoutDir.Ltr : layoutDirection);
                            int[] positions = (int[]) result.mainAxisPositions;
                            // mainAxisPositions is indexed by item and supplies x for rows and y
                            // for columns.
                            if (orientation == horizontal) {
                                PlacingScope.place(scope, placeable, positions[index], crossPosition);
                            } else {
                                PlacingScope.place(scope, placeable, crossPosition, positions[index]);
                            }
                        }
                        return unit;
                    }
                case 15:
                    {
                        EffectScope scope = (EffectScope) o;
                        SaveableHolder holder = (SaveableHolder) first;
                        // A key that is still registered cannot be registered again; a second use
                        // throws.
                        if (holder.registries.containsKey(second)) {
                            String message = ("Key " + second + " was used multiple times ").toString();
                            throw new IllegalArgumentException(message);
                        }
                        // Any previously saved value for the key is dropped when the entry is
                        // registered, and the returned DisposeAction receives the entry, the
                        // holder and the key.
                        holder.savedValues.remove(second);
                        Map registries = holder.registries;
                        SaveableEntry entry = (SaveableEntry) third;
                        registries.put(second, entry);
                        return new DisposeAction(entry, holder, second);
                    }
                case 16:
                    {
                        PredefinedUIFactoryHolder factoryHolder = (PredefinedUIFactoryHolder) o;
                        Preconditions.checkParameter(factoryHolder, "predefinedUIFactoryHolder");
                        SheetStyle sheetStyle = SheetStyle.INSTANCE;
                        LayerStyle style = (LayerStyle) first;
                        // Without an explicit style, the style follows the configured first-layer
                        // layout, and an unknown layout throws.
                        if (style == null) {
                            FirstLayerLayout layout = factoryHolder.uiHolder.viewData.settings.firstLayer.layout;
                            Preconditions.checkParameter(layout, "<this>");
                            switch (layout) {
                                case SHEET:
                                    style = sheetStyle;
                                    break;
                                case FULL:
                                    style = FullScreenStyle.INSTANCE;
                                    break;
                                case POPUP_BOTTOM:
                                    {
                                        PopupPosition position = PopupPosition.BOTTOM;
                                        style = new PopupStyle(position);
                                        break;
                                    }
                                case POPUP_CENTER:
                                    {
                                        PopupPosition position = PopupPosition.CENTER;
                                        style = new PopupStyle(position);
                                        break;
                                    }
                                default:
                                    throw new StateException(false);
                            }
                        }
                        FirstLayerFactory factory = (FirstLayerFactory) second;
                        BannerSettings overrides = (BannerSettings) factory.bannerSettings;
                        FirstLayerStyleSettings overrideStyle;
                        Integer layoutSize;
                        // layoutSize comes only from the banner overrides and is null when the
                        // overrides or their first-layer part are absent.
                        if (overrides != null && (overrideStyle = overrides.firstLayer) != null) {
                            layoutSize = overrideStyle.layoutSize;
                        } else {
                            layoutSize = null;
                        }
                        // isSheet tells the factory whether the chosen style is the sheet
                        // singleton.
                        boolean isSheet = style.equals(sheetStyle);
                        FirstLayerParts parts = FirstLayerFactory.create(factory, (BannerOptions) third, layoutSize, isSheet, factoryHolder);
                        UiHolder uiHolder = parts.uiHolder;
                        UiSettings settings = uiHolder.viewData.settings;
                        FirstLayerSettings firstLayer = settings.firstLayer;
                        UiResources resources = (UiResources) settings.styleBundle.theme;
                        BannerSettings bannerSettings = parts.bannerSettings;
                        // The link style and the status bar color both come from the general
                        // banner settings and stay null when those settings are absent.
                        GeneralStyleSettings general;
                        LinkStyle links;
                        if (bannerSettings != null && (general = bannerSettings.general) != null) {
                            links = general.links;
                        } else {
                            links = null;
                        }
                        FirstLayerStyleSettings firstLayerStyle = bannerSettings != null ? bannerSettings.firstLayer : null;
                        ConsentContext consentContext = parts.consentContext;
                        // The parts must carry a consent context; a null one fails here before any
                        // view work starts.
                        Preconditions.checkNotNull(consentContext);
                        boolean closeButtonEnabled = (Boolean) parts.closeButtonState.getValue();
                        LogoPosition logoPosition = (LogoPosition) parts.logoState.getValue();
                        FontSettings fontSettings = (FontSettings) uiHolder.viewData.settings.styleBundle.fontSettings;
                        GeneralStyleSettings generalStyle;
                        Integer statusBarColor;
                        if (bannerSettings != null && (generalStyle = bannerSettings.general) != null) {
                            statusBarColor = generalStyle.statusBarColor;
                        } else {
                            statusBarColor = null;
                        }
                        EventLogger logger = parts.logger;
                        ConsentContext holderContext = uiHolder.consentContext;
                        UiTheme layerTheme = parts.theme;
                        FirstLayerViewConfig config = new FirstLayerViewConfig(style, firstLayer, holderContext, resources, layerTheme, firstLayerStyle, links, logoPosition, logger, consentContext, closeButtonEnabled, fontSettings, statusBarColor);
                        UCBannerContainerView bannerView = parts.bannerView;
                        // Everything below styles and fills the banner container; without a banner
                        // view nothing more is done.
                        if (bannerView != null) {
                            FirstLayerStyleSettings colorStyle;
                            Number backgroundColor;
                            if (bannerSettings != null && (colorStyle = bannerSettings.firstLayer) != null) {
                                backgroundColor = colorStyle.backgroundColor;
                            } else {
                                backgroundColor = null;
                            }
                            FirstLayerStyleSettings radiusStyle;
                            Integer cornerRadius;
                            if (bannerSettings != null && (radiusStyle = bannerSettings.firstLayer) != null) {
                                cornerRadius = radiusStyle.cornerRadius;
                            } else {
                                cornerRadius = null;
                            }
                            UiTheme bannerTheme = bannerView.l;
                            // A configured corner radius overrides the theme's radius, and the dp
                            // value is converted to pixels for the drawables and the layer view.
                            float radiusDp = cornerRadius != null ? cornerRadius.intValue() : bannerTheme.cornerRadius;
                            UiContext uiContext = bannerView.m;
                            float radiusPx = DimensionUtils.dpToPx(radiusDp, uiContext);
                            // The background falls back to the theme's layer background, but the
                            // color is still checked for null before it is set.
                            if (backgroundColor == null) {
                                backgroundColor = bannerTheme.colors.layerBackground;
                            }
                            boolean isSheetStyle = style instanceof SheetStyle;
                            FrameLayout container = bannerView.n;
                            if (isSheetStyle) {
                                GradientDrawable drawable = new GradientDrawable();
                                Float radius = radiusPx;
                                Float zero = 0.0F;
                                // Only the top corners are rounded for the bottom sheet
                                drawable.setCornerRadii(ArrayUtils.toFloatArray(ListUtils.asList(new Float[]{radius, radius, radius, radius, zero, zero, zero, zero})));
                                if (backgroundColor != null) {
                                    drawable.setColor(backgroundColor.intValue());
                                }
                                container.setBackground(drawable);
                                // -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT and 80 is
                                // Gravity.BOTTOM, so the sheet spans the width, wraps its height,
                                // sits at the bottom and keeps 24 dp of space above it.
                                ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-1, -2, 80);
                                params.setMargins(0, DimensionUtils.dpToPxInt(24, uiContext), 0, 0);
                                container.setLayoutParams(params);
                            } else if (style instanceof FullScreenStyle) {
                                if (backgroundColor != null) {
                                    container.setBackgroundColor(backgroundColor.intValue());
                                }
                                // Full screen fills both dimensions and gets a plain color with no
                                // rounded corners.
                                container.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                            } else if (style instanceof PopupStyle) {
                                PopupStyle popup = (PopupStyle) style;
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setCornerRadius(radiusPx);
                                if (backgroundColor != null) {
                                    drawable.setColor(backgroundColor.intValue());
                                }
                                container.setBackground(drawable);
                                int gravity;
                                // 80 and 17 are Android's Gravity.BOTTOM and Gravity.CENTER; any
                                // other position throws.
                                switch (popup.position) {
                                    case BOTTOM:
                                        gravity = 80;
                                        break;
                                    case CENTER:
                                        gravity = 17;
                                        break;
                                    default:
                                        throw new StateException(false);
                                }
                                ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(-1, -2, gravity);
                                // The default margin is lazy, so it is computed only if at least
                                // one popup margin is missing, and then only once.
                                LazyValue defaultMargin = Preconditions.lazy(new ProviderLambda(bannerView, 22));
                                Float horizontalMargin = popup.horizontalMargin;
                                int horizontal;
                                if (horizontalMargin != null) {
                                    horizontal = (int) DimensionUtils.dpToPx(horizontalMargin, uiContext);
                                } else {
                                    horizontal = ((Number) defaultMargin.getValue()).intValue();
                                }
                                Float verticalMargin = popup.verticalMargin;
                                int vertical;
                                if (verticalMargin != null) {
                                    vertical = (int) DimensionUtils.dpToPx(verticalMargin, uiContext);
                                } else {
                                    vertical = ((Number) defaultMargin.getValue()).intValue();
                                }
                                // Each margin is applied to both opposite sides, so the popup
                                // stays symmetric.
                                params.setMargins(horizontal, vertical, horizontal, vertical);
                                container.setLayoutParams(params);
                            }
                            // The status bar color is applied only when the banner's host is an
                            // Activity that has a window.
                            if (statusBarColor != null) {
                                int intValue = statusBarColor;
                                Activity activity = bannerView.k;
                                if (!(activity instanceof Activity)) {
                                    activity = null;
                                }
                                Window window;
                                if (activity != null) {
                                    window = activity.getWindow();
                                } else {
                                    window = null;
                                }
                                if (window != null) {
                                    window.setStatusBarColor(intValue);
                                }
                            }
                            // Old children are removed first, so repeated calls leave a single
                            // first-layer view.
                            container.removeAllViews();
                            container.addView(new UCFirstLayerView(uiContext, bannerTheme, radiusPx, config));
                        }
                        return unit;
                    }
                case 17:
                    {
                        UiHolder uiHolder = (UiHolder) o;
                        Preconditions.checkParameter(uiHolder, "uiHolder");
                        UiSettings settings = uiHolder.viewData.settings;
                        ConsentCore core = (ConsentCore) first;
                        PredefinedUIVariant variant = (PredefinedUIVariant) second;
                        // A null variant is derived from the configured first-layer layout.
                        if (variant == null) {
                            variant = settings.firstLayer.layout.toPredefinedUIVariant$usercentrics_release();
                        }
                        VariantStore store = (VariantStore) core.dependencies.variantStore.getValue();
                        Preconditions.checkParameter(variant, "variant");
                        // The chosen variant's name is stored under the UI variant key before the
                        // factory holder is passed to the callback.
                        String key = StorageKey.UI_VARIANT.getText();
                        String name = variant.name();
                        store.storage.put(key, name);
                        PredefinedUIFactory uiFactory = (PredefinedUIFactory) core.dependencies.uiFactory.getValue();
                        PredefinedUIFactoryHolder factoryHolder = new PredefinedUIFactoryHolder(uiHolder, uiFactory);
                        ((Function1) (Lambda) third).invoke(factoryHolder);
                        return unit;
                    }
                default:
                    {
                        UiViewData viewData = (UiViewData) o;
                        Preconditions.checkParameter(viewData, "viewData");
                        // The consent context is rebuilt from the setup's core, options and
                        // controller id on every call.
                        ConsentSetup setup = (ConsentSetup) third;
                        ConsentCore core = (ConsentCore) setup.core;
                        ConsentOptions options = (ConsentOptions) setup.options;
                        String controllerId = (String) setup.controllerId;
                        ConsentContext consentContext = new ConsentContext(core, options, controllerId);
                        // The setup is wrapped in two callback lambdas, and the outer one is
                        // handed to the UiHolder.
                        SetupLambda setupCallback = new SetupLambda(setup, 5);
                        CallbackLambda callback = new CallbackLambda(setupCallback, 19);
                        FragmentActivity activity = (FragmentActivity) second;
                        UiHolder uiHolder = new UiHolder(activity, viewData, consentContext, callback);
                        ((MultiActionLambda) first).invoke(uiHolder);
                        return unit;
                    }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or not, passes through rethrow unchanged; rethrow never
            // returns, so the throw statement exists only to make the code type-check.
            throw rethrow(thrown);
        }
    }

    /**
     * Creates kind 17, which records the UI variant and hands a PredefinedUIFactoryHolder to
     * callback.
     */
    public MultiActionLambda(ConsentCore core, PredefinedUIVariant variant, Function1 callback) {
        super(1);
        kind = 17;
        first = core;
        second = variant;
        third = (Lambda) callback;
    }

    /**
     * Creates kind 2, which cleans up an element that was not delivered.
     */
    public MultiActionLambda(Object element, BufferedQueue queue, ResumableTask task) {
        super(1);
        kind = 2;
        second = element;
        first = queue;
        third = task;
    }

    /**
     * General constructor: the caller sets kind and the three captured values in the order that
     * the matching case casts them.
     */
    public MultiActionLambda(Object first, Object second, Object third, int kind) {
        super(1);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Creates kind 9, where list holds the children to place and selected is placed last.
     */
    public MultiActionLambda(ArrayList list, ChildPlacer selected, boolean flag, TrackedValue value) {
        super(1);
        kind = 9;
        first = list;
        second = selected;
        third = value;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T does no runtime check, so any throwable passes through
        // unchanged; the RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
