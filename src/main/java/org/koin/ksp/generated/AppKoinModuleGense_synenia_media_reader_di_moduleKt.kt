/*
 * Assembles the app's Koin dependency graph as one top-level Module that pulls in four other
 * modules and registers singles and factories for configuration, account, audio, storage, ads and
 * screen types. Each definition hands its Scope and the caller's ParametersHolder to a private
 * create function below. That function builds the instance in one of two ways: through a method of
 * one shared AppKoinModule object, or by calling a constructor directly. Constructor arguments
 * come from the scope and, for some screen types, from parameters the caller passes. Singles are
 * built once per Koin container, the app rating manager at startup and the rest on first request,
 * while factories build a fresh instance on every request.
 */
package org.koin.ksp.generated

import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module
import se.synenia.media.reader.account.service.PrenlyUserDataProvider
import se.synenia.media.reader.account.service.PrenlyUserManagerProvider
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.apprating.AppRatingManager
import se.synenia.media.reader.apprating.AppRatingStorage
import se.synenia.media.reader.apprating.PrenlyAppRatingManager
import se.synenia.media.reader.apprating.PrenlyAppRatingStorage
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.DefaultExternalAudioDetailsProvider
import se.synenia.media.reader.audio.PrenlyArticleAudioDetailsProvider
import se.synenia.media.reader.audio.PrenlyAudioAnalyticsProvider
import se.synenia.media.reader.audio.SharedPreferenceAudioQueueStorage
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import se.synenia.media.reader.device.DeviceUuidFactory
import se.synenia.media.reader.device.PrenlyDeviceUuidFactory
import se.synenia.media.reader.di.module.AppKoinModule
import se.synenia.media.reader.di.module.LegacyKoinModule
import se.synenia.media.reader.pushmessages.PrenlyNotificationsPermissionProvider
import se.synenia.media.reader.replica.interstitials.InterstitialAdViewModel
import se.synenia.media.reader.replica.screens.ReplicaViewModel
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessor
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessorImpl
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCase
import se.synenia.media.reader.replica.usecase.DownloadIssueUseCaseImpl
import se.synenia.media.reader.screens.archive.ArchiveViewModel
import se.synenia.media.reader.screens.articlereader.ArticleReaderViewModel
import se.synenia.media.reader.screens.mycontent.MyContentViewModel
import se.synenia.media.reader.screens.mycontent.downloaded.DownloadedViewModel
import se.synenia.media.reader.screens.mycontent.favorites.FavoritesViewModel
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewViewModel
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.screens.titlepage.TitlePageViewModel
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerViewModel
import se.synenia.media.reader.screens.usertitlepicker.state.DefaultUserTitlePickerScreenActionProcessor
import se.synenia.media.reader.screens.usertitlepicker.state.UserTitlePickerScreenActionProcessor
import se.synenia.media.reader.utils.ArticleFragmentStorage
import se.synenia.media.reader.utils.DefaultApiConfiguration
import se.synenia.media.reader.utils.DefaultArticleFragmentStorage
import se.synenia.media.reader.web.JavascriptBridge
import se.synenia.media.reader.widget.startpage.PodcastStartPageViewModel
import se.synenia.prenly.domain.account.service.UserDataProvider
import se.synenia.prenly.domain.di.module.DomainKoinModule
import unnamed.ApiConfiguration
import unnamed.AppVariantConfig
import unnamed.ArticleAudioDetailsProvider
import unnamed.AudioAnalyticsProvider
import unnamed.AudioQueueStorage
import unnamed.ExternalAudioDetailsProvider
import unnamed.NotificationsPermissionProvider
import unnamed.RepositoryKoinModule
import unnamed.UserManagerProvider

/**
 * Returns the same top-level Module whatever AppKoinModule instance it is read on. Repeated
 * AppKoinModule().module reads therefore share one definition set instead of building new ones.
 */
@Suppress(names = ["ClassName", "UNCHECKED_CAST", "USELESS_CAST", "unused", "UNUSED_EXPRESSION", "UNUSED_VARIABLE"])
public val AppKoinModule.module: Module
  get() = se_synenia_media_reader_di_module_AppKoinModule

/**
 * Initialized once with this file's top-level properties. The module lambda runs then and
 * registers definitions, but it creates no instances yet.
 */
public val se_synenia_media_reader_di_module_AppKoinModule: Module = module {
	// Including these modules loads their definitions together with this one, so the scope lookups
	// below can resolve types declared there. A type that no loaded module defines makes the
	// matching lookup throw when that definition is first built.
	includes(LegacyKoinModule().module, MainCmpKoinModule().module, DomainKoinModule().module, RepositoryKoinModule().module)
	// One AppKoinModule object, created together with the module rather than per request. The
	// three definitions that delegate to its methods all share it.
	val module = AppKoinModule()

	// Single AppVariantConfig
	single<AppVariantConfig>{
		// this is the Scope doing the resolution and it is the caller's parameters. Both are
		// passed along, but only the AppKoinModule method supplies the value.
		createAppVariantConfig(module, this, it)
	}.bind<AppVariantConfig>()

	// Single CoroutineScope
	single<CoroutineScope>(
		qualifier = StringQualifier("applicationScope")
	){
		// Registered under the qualifier applicationScope, so a request must name that qualifier
		// to reach it. Being a single, every holder receives the same CoroutineScope object.
		createApplicationCoroutineScope(module, this, it)
	}.bind<CoroutineScope>()

	// Factory ArchiveViewModel
	factory<ArchiveViewModel> {
		// Factory: each request calls archiveViewModel again, so every caller gets its own view
		// model while the AppKoinModule object stays shared.
		createArchiveViewModel(module, this, it)
	}.bind<ArchiveViewModel>()

	// Single PrenlyUserDataProvider
	single<PrenlyUserDataProvider>{
		// bind adds UserDataProvider as a second key for this same single. Requests for the
		// interface and for the concrete class therefore return one instance.
		createPrenlyUserDataProvider(this, it)
	}.bind<UserDataProvider>()

	// Single PrenlyUserManagerProvider
	single<PrenlyUserManagerProvider>{
		// Reached through UserManagerProvider as well. Its constructor takes nothing from the
		// scope.
		createPrenlyUserManagerProvider(this, it)
	}.bind<UserManagerProvider>()

	// Single DefaultExternalAudioDetailsProvider
	single<DefaultExternalAudioDetailsProvider>{
		// Built on the first request for ExternalAudioDetailsProvider or the concrete class, so
		// its one dependency must be resolvable by then.
		createDefaultExternalAudioDetailsProvider(this, it)
	}.bind<ExternalAudioDetailsProvider>()

	// Single PrenlyArticleAudioDetailsProvider
	single<PrenlyArticleAudioDetailsProvider>{
		createPrenlyArticleAudioDetailsProvider(this, it)
	}.bind<ArticleAudioDetailsProvider>()

	// Single PrenlyAudioAnalyticsProvider
	single<PrenlyAudioAnalyticsProvider>{
		createPrenlyAudioAnalyticsProvider(this, it)
	}.bind<AudioAnalyticsProvider>()

	// Single SharedPreferenceAudioQueueStorage
	single<SharedPreferenceAudioQueueStorage>{
		// As a single, all requesters of AudioQueueStorage share one storage object.
		createSharedPreferenceAudioQueueStorage(this, it)
	}.bind<AudioQueueStorage>()

	// Single PrenlyDeviceUuidFactory
	single<PrenlyDeviceUuidFactory>{
		createPrenlyDeviceUuidFactory(this, it)
	}.bind<DeviceUuidFactory>()

	// Single DefaultUserTitlePickerScreenActionProcessor
	single<DefaultUserTitlePickerScreenActionProcessor>{
		// Bound as a single, unlike the replica screen action processor below, which is a factory.
		// Every user title picker view model therefore shares one processor object.
		createDefaultUserTitlePickerScreenActionProcessor(this, it)
	}.bind<UserTitlePickerScreenActionProcessor>()

	// Single DefaultApiConfiguration
	single<DefaultApiConfiguration>{
		// Requested through ApiConfiguration. Its two constructor dependencies are looked up only
		// when it is first requested.
		createDefaultApiConfiguration(this, it)
	}.bind<ApiConfiguration>()

	// Single PrenlyAppRatingManager, created eagerly when the module is loaded
	single<PrenlyAppRatingManager>(createdAtStart = true){
		// createdAtStart makes Koin build this when the container starts, so its three
		// dependencies are resolved then. A missing one fails at startup rather than when a screen
		// first asks for the rating manager.
		createPrenlyAppRatingManager(this, it)
	}.bind<AppRatingManager>()

	// Single PrenlyAppRatingStorage
	single<PrenlyAppRatingStorage>{
		createPrenlyAppRatingStorage(this, it)
	}.bind<AppRatingStorage>()

	// Single PrenlyNotificationsPermissionProvider
	single<PrenlyNotificationsPermissionProvider>{
		createPrenlyNotificationsPermissionProvider(this, it)
	}.bind<NotificationsPermissionProvider>()

	// Single DownloadIssueUseCaseImpl
	single<DownloadIssueUseCaseImpl>{
		// One shared download use case. Every requester of DownloadIssueUseCase gets the same
		// instance.
		createDownloadIssueUseCaseImpl(this, it)
	}.bind<DownloadIssueUseCase>()

	// Single DefaultArticleFragmentStorage
	single<DefaultArticleFragmentStorage>{
		createDefaultArticleFragmentStorage(this, it)
	}.bind<ArticleFragmentStorage>()

	// Factory ReplicaScreenActionProcessorImpl
	factory<ReplicaScreenActionProcessorImpl> {
		// A factory because its constructor takes a per-request parameter. A single would keep the
		// first caller's value for every later request.
		createReplicaScreenActionProcessorImpl(this, it)
	}.bind<ReplicaScreenActionProcessor>()

	// Factory JavascriptBridge
	factory<JavascriptBridge> { createJavascriptBridge(this, it) }

	// Factory AudioPlayerViewModel
	factory<AudioPlayerViewModel> { createAudioPlayerViewModel(this, it) }

	// Factory InterstitialAdViewModel
	factory<InterstitialAdViewModel> { createInterstitialAdViewModel(this, it) }

	// Factory ReplicaViewModel
	factory<ReplicaViewModel> { createReplicaViewModel(this, it) }

	// Factory ArticleReaderViewModel
	factory<ArticleReaderViewModel> { createArticleReaderViewModel(this, it) }

	// Factory MyContentViewModel
	factory<MyContentViewModel> { createMyContentViewModel(this, it) }

	// Factory DownloadedViewModel
	factory<DownloadedViewModel> { createDownloadedViewModel(this, it) }

	// Factory FavoritesViewModel
	factory<FavoritesViewModel> { createFavoritesViewModel(this, it) }

	// Factory PodcastBrowserViewModel
	factory<PodcastBrowserViewModel> { createPodcastBrowserViewModel(this, it) }

	// Factory PodcastDetailsViewModel
	factory<PodcastDetailsViewModel> { createPodcastDetailsViewModel(this, it) }

	// Factory PodcastEpisodeViewModel
	factory<PodcastEpisodeViewModel> { createPodcastEpisodeViewModel(this, it) }

	// Factory ReplicaOverviewViewModel
	factory<ReplicaOverviewViewModel> { createReplicaOverviewViewModel(this, it) }

	// Factory StartPageViewModel
	factory<StartPageViewModel> { createStartPageViewModel(this, it) }

	// Factory TitlePageViewModel
	factory<TitlePageViewModel> { createTitlePageViewModel(this, it) }

	// Factory UserTitlePickerViewModel
	factory<UserTitlePickerViewModel> { createUserTitlePickerViewModel(this, it) }

	// Factory PodcastStartPageViewModel
	factory<PodcastStartPageViewModel> { createPodcastStartPageViewModel(this, it) }
}

/**
 * The scope and parameters go unused; the AppKoinModule method alone decides the value.
 */
private fun createAppVariantConfig(module: AppKoinModule,it: Scope, parametersOf: ParametersHolder): AppVariantConfig {
	return module.appVariantConfig()
}

private fun createApplicationCoroutineScope(module: AppKoinModule,it: Scope, parametersOf: ParametersHolder): CoroutineScope {
	// Called at most once per container, because the definition using it is a single.
	return module.applicationCoroutineScope()
}

private fun createArchiveViewModel(module: AppKoinModule,it: Scope, parametersOf: ParametersHolder): ArchiveViewModel {
	// Each it.get(null, null) resolves one argument by the type the method declares for that
	// position, with no qualifier and no parameters. A type with no definition makes Koin throw,
	// so building ArchiveViewModel fails as a whole.
	return module.archiveViewModel(it.get(null, null), it.get(null, null), it.get(null, null), it.get(null, null))
}

private fun createPrenlyUserDataProvider(it: Scope, parametersOf: ParametersHolder): PrenlyUserDataProvider {
	// Needs no dependencies; neither the scope nor the parameters are consulted.
	return PrenlyUserDataProvider()
}

private fun createPrenlyUserManagerProvider(it: Scope, parametersOf: ParametersHolder): PrenlyUserManagerProvider {
	return PrenlyUserManagerProvider()
}

private fun createDefaultExternalAudioDetailsProvider(it: Scope, parametersOf: ParametersHolder): DefaultExternalAudioDetailsProvider {
	return DefaultExternalAudioDetailsProvider(it.get(null, null))
}

private fun createPrenlyArticleAudioDetailsProvider(it: Scope, parametersOf: ParametersHolder): PrenlyArticleAudioDetailsProvider {
	return PrenlyArticleAudioDetailsProvider()
}

private fun createPrenlyAudioAnalyticsProvider(it: Scope, parametersOf: ParametersHolder): PrenlyAudioAnalyticsProvider {
	return PrenlyAudioAnalyticsProvider()
}

private fun createSharedPreferenceAudioQueueStorage(it: Scope, parametersOf: ParametersHolder): SharedPreferenceAudioQueueStorage {
	return SharedPreferenceAudioQueueStorage(it.get(null, null))
}

private fun createPrenlyDeviceUuidFactory(it: Scope, parametersOf: ParametersHolder): PrenlyDeviceUuidFactory {
	return PrenlyDeviceUuidFactory(it.get(null, null))
}

private fun createDefaultUserTitlePickerScreenActionProcessor(it: Scope, parametersOf: ParametersHolder): DefaultUserTitlePickerScreenActionProcessor {
	// Three scope lookups, done only once because the definition is a single.
	return DefaultUserTitlePickerScreenActionProcessor(it.get(null, null), it.get(null, null), it.get(null, null))
}

private fun createDefaultApiConfiguration(it: Scope, parametersOf: ParametersHolder): DefaultApiConfiguration {
	return DefaultApiConfiguration(it.get(null, null), it.get(null, null))
}

private fun createPrenlyAppRatingManager(it: Scope, parametersOf: ParametersHolder): PrenlyAppRatingManager {
	// Runs during Koin startup because of createdAtStart, so these three lookups happen before any
	// caller asks for the manager.
	return PrenlyAppRatingManager(it.get(null, null), it.get(null, null), it.get(null, null))
}

private fun createPrenlyAppRatingStorage(it: Scope, parametersOf: ParametersHolder): PrenlyAppRatingStorage {
	return PrenlyAppRatingStorage(it.get(null, null))
}

private fun createPrenlyNotificationsPermissionProvider(it: Scope, parametersOf: ParametersHolder): PrenlyNotificationsPermissionProvider {
	return PrenlyNotificationsPermissionProvider(it.get(null, null))
}

private fun createDownloadIssueUseCaseImpl(it: Scope, parametersOf: ParametersHolder): DownloadIssueUseCaseImpl {
	return DownloadIssueUseCaseImpl(it.get(null, null))
}

private fun createDefaultArticleFragmentStorage(it: Scope, parametersOf: ParametersHolder): DefaultArticleFragmentStorage {
	return DefaultArticleFragmentStorage()
}

private fun createReplicaScreenActionProcessorImpl(it: Scope, parametersOf: ParametersHolder): ReplicaScreenActionProcessorImpl {
	// Mixes sources: the second argument comes from the caller's ParametersHolder, while the other
	// four come from the scope. Requesting this type without passing that parameter makes
	// resolution fail.
	return ReplicaScreenActionProcessorImpl(it.get(null, null), parametersOf.get(), it.get(null, null), it.get(null, null), it.get(null, null))
}

private fun createJavascriptBridge(it: Scope, parametersOf: ParametersHolder): JavascriptBridge {
	// The first two arguments come from the scope and the last three from caller parameters. A
	// request must pass all three, with types matching those constructor positions.
	return JavascriptBridge(it.get(null, null), it.get(null, null), parametersOf.get(), parametersOf.get(), parametersOf.get())
}

private fun createAudioPlayerViewModel(it: Scope, parametersOf: ParametersHolder): AudioPlayerViewModel {
	return AudioPlayerViewModel()
}

private fun createInterstitialAdViewModel(it: Scope, parametersOf: ParametersHolder): InterstitialAdViewModel {
	// Four scope lookups per new instance, since this is a factory. Any singles among them come
	// back as the shared instances.
	return InterstitialAdViewModel(it.get(null, null), it.get(null, null), it.get(null, null), it.get(null, null))
}

private fun createReplicaViewModel(it: Scope, parametersOf: ParametersHolder): ReplicaViewModel {
	// Needs exactly one caller parameter for its second argument. For example, a request made with
	// parametersOf(x) supplies x there, while the first argument comes from the scope.
	return ReplicaViewModel(it.get(null, null), parametersOf.get())
}

private fun createArticleReaderViewModel(it: Scope, parametersOf: ParametersHolder): ArticleReaderViewModel {
	return ArticleReaderViewModel(it.get(null, null))
}

private fun createMyContentViewModel(it: Scope, parametersOf: ParametersHolder): MyContentViewModel {
	return MyContentViewModel(it.get(null, null))
}

private fun createDownloadedViewModel(it: Scope, parametersOf: ParametersHolder): DownloadedViewModel {
	return DownloadedViewModel(it.get(null, null), it.get(null, null), it.get(null, null))
}

private fun createFavoritesViewModel(it: Scope, parametersOf: ParametersHolder): FavoritesViewModel {
	return FavoritesViewModel(it.get(null, null))
}

private fun createPodcastBrowserViewModel(it: Scope, parametersOf: ParametersHolder): PodcastBrowserViewModel {
	return PodcastBrowserViewModel(it.get(null, null))
}

private fun createPodcastDetailsViewModel(it: Scope, parametersOf: ParametersHolder): PodcastDetailsViewModel {
	// Here the caller parameter fills the first constructor position, and the scope fills the
	// second.
	return PodcastDetailsViewModel(parametersOf.get(), it.get(null, null))
}

private fun createPodcastEpisodeViewModel(it: Scope, parametersOf: ParametersHolder): PodcastEpisodeViewModel {
	// Four required caller parameters, then getOrNull for the fifth. A caller may leave that one
	// out, in which case the constructor receives null. The last argument comes from the scope.
	return PodcastEpisodeViewModel(parametersOf.get(), parametersOf.get(), parametersOf.get(), parametersOf.get(), parametersOf.getOrNull(), it.get(null, null))
}

private fun createReplicaOverviewViewModel(it: Scope, parametersOf: ParametersHolder): ReplicaOverviewViewModel {
	// inject returns a Lazy, so AdsManager is resolved on the first access of that value rather
	// than when the view model is built. A missing definition surfaces at that access.
	return ReplicaOverviewViewModel(it.get(null, null), it.inject<AdsManager>(), it.get(null, null))
}

private fun createStartPageViewModel(it: Scope, parametersOf: ParametersHolder): StartPageViewModel {
	// Eight scope lookups, repeated for each new view model because this is a factory. Singles
	// among them resolve to the same shared instances every time.
	return StartPageViewModel(it.get(null, null), it.get(null, null), it.get(null, null), it.get(null, null), it.get(null, null), it.get(null, null), it.get(null, null), it.get(null, null))
}

private fun createTitlePageViewModel(it: Scope, parametersOf: ParametersHolder): TitlePageViewModel {
	// Second argument from the caller's parameters, first from the scope, matching the pattern
	// used for ReplicaViewModel.
	return TitlePageViewModel(it.get(null, null), parametersOf.get())
}

private fun createUserTitlePickerViewModel(it: Scope, parametersOf: ParametersHolder): UserTitlePickerViewModel {
	return UserTitlePickerViewModel(it.get(null, null))
}

private fun createPodcastStartPageViewModel(it: Scope, parametersOf: ParametersHolder): PodcastStartPageViewModel {
	// A single scope lookup. The caller's parameters are ignored, so any passed when requesting
	// this type have no effect.
	return PodcastStartPageViewModel(it.get(null, null))
}
