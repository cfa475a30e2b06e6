/*
 * Builds and wires the application's object graph with Dagger and Hilt. A builder takes the
 * application-context module and produces one singleton component, which hands out builders for
 * activity-retained, activity, fragment, view, ViewModel and service components. Each child keeps
 * references to its parents, so it reaches every application-wide binding through the singleton
 * component. Singletons are created lazily: each field holds a caching provider around a switching
 * provider whose numbered case builds one type, pulling dependencies from sibling provider fields
 * at that moment. ViewModels get uncached providers listed in two parallel maps keyed by class
 * name, and Android entry points receive their fields through inject methods.
 */
package de.quavilin.pikopop;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import coil3.ImageLoader;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import de.quavilin.pikopop.appearance.AppearanceViewModel;
import de.quavilin.pikopop.appearance.AppearanceViewModel_HiltModules;
import de.quavilin.pikopop.appearance.AppearanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.appearance.AppearanceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.appearance.UnknownEventsViewModel;
import de.quavilin.pikopop.appearance.UnknownEventsViewModel_HiltModules;
import de.quavilin.pikopop.appearance.UnknownEventsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.appearance.UnknownEventsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel;
import de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel_HiltModules;
import de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.core.designsystem.AppearancePreferences;
import de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences;
import de.quavilin.pikopop.core.matrix.AutoSavePreferences;
import de.quavilin.pikopop.core.matrix.ImagePreferences;
import de.quavilin.pikopop.core.matrix.LiveLocationRecords;
import de.quavilin.pikopop.core.matrix.LiveLocationRepository;
import de.quavilin.pikopop.core.matrix.MatrixRepository;
import de.quavilin.pikopop.core.matrix.MediaRepository;
import de.quavilin.pikopop.core.matrix.OnboardingPreferences;
import de.quavilin.pikopop.core.matrix.PackPreferences;
import de.quavilin.pikopop.core.matrix.PresenceRepository;
import de.quavilin.pikopop.core.matrix.ProfileRepository;
import de.quavilin.pikopop.core.matrix.PushLog;
import de.quavilin.pikopop.core.matrix.PushPreferences;
import de.quavilin.pikopop.core.matrix.PushRepository;
import de.quavilin.pikopop.core.matrix.RoomRepository;
import de.quavilin.pikopop.core.matrix.SecurityPreferences;
import de.quavilin.pikopop.core.matrix.SecurityRepository;
import de.quavilin.pikopop.core.matrix.SessionRepository;
import de.quavilin.pikopop.core.matrix.SessionStore;
import de.quavilin.pikopop.core.matrix.StickerPackRepository;
import de.quavilin.pikopop.core.matrix.StickerShortcuts;
import de.quavilin.pikopop.core.matrix.TimelinePreferences;
import de.quavilin.pikopop.core.matrix.VideoPreferences;
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver;
import de.quavilin.pikopop.core.matrix.outbox.OutboxStore;
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender;
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup;
import de.quavilin.pikopop.core.matrix.push.PushGatewayProbe;
import de.quavilin.pikopop.core.matrix.push.RoomReadSink;
import de.quavilin.pikopop.core.matrix.rust.MatrixStorePaths;
import de.quavilin.pikopop.core.matrix.sync.CatchUpSync;
import de.quavilin.pikopop.core.media.BackgroundRemover;
import de.quavilin.pikopop.core.media.ImageCompressor;
import de.quavilin.pikopop.core.media.MediaSaver;
import de.quavilin.pikopop.core.media.StickerRenderer;
import de.quavilin.pikopop.core.media.VideoCompressor;
import de.quavilin.pikopop.core.media.VoicePlayback;
import de.quavilin.pikopop.di.MatrixModule_AppearancePreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_ApplicationScopeFactory;
import de.quavilin.pikopop.di.MatrixModule_AutoSavePreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_BackgroundRemoverFactory;
import de.quavilin.pikopop.di.MatrixModule_CatchUpCoordinatorFactory;
import de.quavilin.pikopop.di.MatrixModule_CatchUpInstallerFactory;
import de.quavilin.pikopop.di.MatrixModule_CatchUpSyncFactory;
import de.quavilin.pikopop.di.MatrixModule_ChatBackgroundPreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_ConversationShortcutSinkFactory;
import de.quavilin.pikopop.di.MatrixModule_HomeserverResolverFactory;
import de.quavilin.pikopop.di.MatrixModule_ImageCompressorFactory;
import de.quavilin.pikopop.di.MatrixModule_ImageLoaderFactory;
import de.quavilin.pikopop.di.MatrixModule_ImagePreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_LiveLocationLauncherFactory;
import de.quavilin.pikopop.di.MatrixModule_LiveLocationRecordsFactory;
import de.quavilin.pikopop.di.MatrixModule_LiveLocationRecoveryFactory;
import de.quavilin.pikopop.di.MatrixModule_LiveLocationRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_LiveLocationShutdownFactory;
import de.quavilin.pikopop.di.MatrixModule_LiveLocationSyncFactory;
import de.quavilin.pikopop.di.MatrixModule_LocalDataWipersFactory;
import de.quavilin.pikopop.di.MatrixModule_MatrixRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_MatrixStorePathsFactory;
import de.quavilin.pikopop.di.MatrixModule_MediaRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_MediaSaverFactory;
import de.quavilin.pikopop.di.MatrixModule_NotificationPermissionFactory;
import de.quavilin.pikopop.di.MatrixModule_NotificationPublisherFactory;
import de.quavilin.pikopop.di.MatrixModule_OkHttpClientFactory;
import de.quavilin.pikopop.di.MatrixModule_OnboardingPreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_OutboxStoreFactory;
import de.quavilin.pikopop.di.MatrixModule_OutgoingMessageSenderFactory;
import de.quavilin.pikopop.di.MatrixModule_PackPreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_PresenceRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_ProfileRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_PushClockFactory;
import de.quavilin.pikopop.di.MatrixModule_PushDistributorsFactory;
import de.quavilin.pikopop.di.MatrixModule_PushGatewayLookupFactory;
import de.quavilin.pikopop.di.MatrixModule_PushGatewayProbeFactory;
import de.quavilin.pikopop.di.MatrixModule_PushLogFactory;
import de.quavilin.pikopop.di.MatrixModule_PushPreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_PushRegistrarFactory;
import de.quavilin.pikopop.di.MatrixModule_PushRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_RoomChannelSinkFactory;
import de.quavilin.pikopop.di.MatrixModule_RoomReadSinkFactory;
import de.quavilin.pikopop.di.MatrixModule_RoomRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_SecurityPreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_SecurityRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_SessionRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_SessionStoreFactory;
import de.quavilin.pikopop.di.MatrixModule_StickerPackRepositoryFactory;
import de.quavilin.pikopop.di.MatrixModule_StickerRendererFactory;
import de.quavilin.pikopop.di.MatrixModule_StickerShortcutsFactory;
import de.quavilin.pikopop.di.MatrixModule_TimelinePreferencesFactory;
import de.quavilin.pikopop.di.MatrixModule_TroubleshootPlatformFactory;
import de.quavilin.pikopop.di.MatrixModule_VideoCompressorFactory;
import de.quavilin.pikopop.di.MatrixModule_VideoPreferencesFactory;
import de.quavilin.pikopop.feature.auth.AuthViewModel;
import de.quavilin.pikopop.feature.auth.AuthViewModel_HiltModules;
import de.quavilin.pikopop.feature.auth.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.auth.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.rooms.NewChatViewModel;
import de.quavilin.pikopop.feature.rooms.NewChatViewModel_HiltModules;
import de.quavilin.pikopop.feature.rooms.NewChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.rooms.NewChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.rooms.RoomListViewModel;
import de.quavilin.pikopop.feature.rooms.RoomListViewModel_HiltModules;
import de.quavilin.pikopop.feature.rooms.RoomListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.rooms.RoomListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.security.RecoveryViewModel;
import de.quavilin.pikopop.feature.security.RecoveryViewModel_HiltModules;
import de.quavilin.pikopop.feature.security.RecoveryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.security.RecoveryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.security.SecurityViewModel;
import de.quavilin.pikopop.feature.security.SecurityViewModel_HiltModules;
import de.quavilin.pikopop.feature.security.SecurityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.security.SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.security.VerificationViewModel;
import de.quavilin.pikopop.feature.security.VerificationViewModel_HiltModules;
import de.quavilin.pikopop.feature.security.VerificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.security.VerificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.PackImportViewModel;
import de.quavilin.pikopop.feature.sticker.PackImportViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.PackImportViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.PackImportViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.StickerMakerViewModel;
import de.quavilin.pikopop.feature.sticker.StickerMakerViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.StickerMakerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.StickerMakerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.StickerPickerViewModel;
import de.quavilin.pikopop.feature.sticker.StickerPickerViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.StickerPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.StickerPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.StickerShelfViewModel;
import de.quavilin.pikopop.feature.sticker.StickerShelfViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.StickerShelfViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.sticker.StickerShelfViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.feature.timeline.LiveLocationLauncher;
import de.quavilin.pikopop.feature.timeline.PlatformLocationSource;
import de.quavilin.pikopop.feature.timeline.TimelineViewModel;
import de.quavilin.pikopop.feature.timeline.TimelineViewModel_HiltModules;
import de.quavilin.pikopop.feature.timeline.TimelineViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.feature.timeline.TimelineViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.livelocation.AndroidLiveLocationLauncher;
import de.quavilin.pikopop.livelocation.LiveLocationRecovery;
import de.quavilin.pikopop.livelocation.LiveLocationService;
import de.quavilin.pikopop.livelocation.LiveLocationService_MembersInjector;
import de.quavilin.pikopop.livelocation.LiveLocationSharing;
import de.quavilin.pikopop.livelocation.LiveLocationShutdown;
import de.quavilin.pikopop.livelocation.LiveLocationSync;
import de.quavilin.pikopop.media.MediaSettingsViewModel;
import de.quavilin.pikopop.media.MediaSettingsViewModel_HiltModules;
import de.quavilin.pikopop.media.MediaSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.media.MediaSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.notifications.NotificationSettingsViewModel;
import de.quavilin.pikopop.notifications.NotificationSettingsViewModel_HiltModules;
import de.quavilin.pikopop.notifications.NotificationSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.notifications.NotificationSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.onboarding.OnboardingViewModel;
import de.quavilin.pikopop.onboarding.OnboardingViewModel_HiltModules;
import de.quavilin.pikopop.onboarding.OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.onboarding.OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.profile.ProfileViewModel;
import de.quavilin.pikopop.profile.ProfileViewModel_HiltModules;
import de.quavilin.pikopop.profile.ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.profile.ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.push.AndroidNotificationPermission;
import de.quavilin.pikopop.push.AndroidNotificationPublisher;
import de.quavilin.pikopop.push.AndroidPushClock;
import de.quavilin.pikopop.push.AndroidRoomChannels;
import de.quavilin.pikopop.push.CatchUpCoordinator;
import de.quavilin.pikopop.push.CatchUpInstaller;
import de.quavilin.pikopop.push.NotificationActionReceiver;
import de.quavilin.pikopop.push.NotificationActionReceiver_MembersInjector;
import de.quavilin.pikopop.push.NotificationActions;
import de.quavilin.pikopop.push.NotificationCenter;
import de.quavilin.pikopop.push.NotificationLock;
import de.quavilin.pikopop.push.NotificationPermission;
import de.quavilin.pikopop.push.NotificationPublisher;
import de.quavilin.pikopop.push.NotificationRelay;
import de.quavilin.pikopop.push.NotificationTaps;
import de.quavilin.pikopop.push.PikoPushService;
import de.quavilin.pikopop.push.PikoPushService_MembersInjector;
import de.quavilin.pikopop.push.PushClock;
import de.quavilin.pikopop.push.PushDistributors;
import de.quavilin.pikopop.push.PushMessageHandler;
import de.quavilin.pikopop.push.PushProbes;
import de.quavilin.pikopop.push.PushRegistrar;
import de.quavilin.pikopop.push.ReadRoomRelay;
import de.quavilin.pikopop.push.ReceivedPhotoKeeper;
import de.quavilin.pikopop.push.RoomChannelRelay;
import de.quavilin.pikopop.push.RoomChannelSink;
import de.quavilin.pikopop.push.UnifiedPushDistributors;
import de.quavilin.pikopop.push.troubleshoot.AndroidTroubleshootPlatform;
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel;
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel_HiltModules;
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.quavilin.pikopop.push.troubleshoot.TroubleshootPlatform;
import de.quavilin.pikopop.push.troubleshoot.TroubleshootTaps;
import de.quavilin.pikopop.shortcut.AndroidConversationShortcuts;
import de.quavilin.pikopop.shortcut.ConversationShortcutIcons;
import de.quavilin.pikopop.shortcut.ConversationShortcutRelay;
import de.quavilin.pikopop.shortcut.ConversationShortcutSink;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;

/**
 * Holds only the static entry point and the nested component classes; the private constructor
 * blocks instances, so builder() is the only way to start a graph.
 */
public final class DaggerPikoPopApplication_HiltComponents_SingletonC {
  private DaggerPikoPopApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call; two builders built separately give two independent
   * graphs, each with its own cached singletons, so the application must build and keep exactly
   * one.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one module the singleton component needs. Calling the setter twice keeps the last
   * module; nothing is checked until build().
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException right here on a null module, so the failure shows
     * at the call site rather than later inside a provider that asks for the Context.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * build() throws IllegalStateException if the module was never set, since every binding that
     * needs the application Context reads it from that module. Each call constructs a new
     * SingletonCImpl, so calling build() twice would duplicate every singleton.
     */
    public PikoPopApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Singleton component: owns one caching provider per application-wide binding, implements the
   * entry points and inject methods declared by its parent type, and creates builders for retained
   * and service components. Every child component holds this instance, so a singleton is built at
   * most once per SingletonCImpl no matter which child asks.
   */
  private static final class SingletonCImpl extends PikoPopApplication_HiltComponents.SingletonC {
    /**
     * Source of the application Context; read on demand by SwitchingProvider cases,
     * localDataWipers() and the child components' location sources, and never replaced after
     * construction.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self reference passed to each SwitchingProvider so cases can reach the sibling provider
     * fields. As a field initializer it is set before the constructor body runs, so it is ready
     * when initialize() hands it out.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Built from the Context alone; the same cached paths object feeds MatrixRepository
     * construction and the local-data wiper set.
     */
    Provider<MatrixStorePaths> matrixStorePathsProvider;

    /**
     * One CoroutineScope shared by the preference stores, SessionStore, OutboxStore,
     * LiveLocationRecords, PushLog, StickerShortcuts, MatrixRepository, the application, the
     * notification action receiver and the push service; because it is cached, all of them run
     * work in the same scope object.
     */
    Provider<CoroutineScope> applicationScopeProvider;

    Provider<SessionStore> sessionStoreProvider;

    /**
     * One OkHttpClient is shared by MatrixRepository, HomeserverResolver, PushGatewayLookup and
     * PushGatewayProbe, so any setting applied to it affects all four.
     */
    Provider<OkHttpClient> okHttpClientProvider;

    Provider<HomeserverResolver> homeserverResolverProvider;

    Provider<PackPreferences> packPreferencesProvider;

    /**
     * Hub of the graph: PushRepository, RoomRepository, SessionRepository, MediaRepository,
     * SecurityRepository, ProfileRepository, PresenceRepository, StickerPackRepository,
     * LiveLocationRepository, LiveLocationSync, CatchUpSync, OutgoingMessageSender, PushRegistrar,
     * CatchUpCoordinator, LiveLocationRecovery, ImageLoader and TimelineViewModel all take it, so
     * its first get() also builds its own six dependencies.
     */
    Provider<MatrixRepository> matrixRepositoryProvider;

    /**
     * The ImageLoader needs MatrixRepository, so creating the loader forces the repository; the
     * application and the wiper set receive it only as a provider or a Lazy, which defers that
     * cost.
     */
    Provider<ImageLoader> imageLoaderProvider;

    /**
     * A single lock object handed to both AndroidNotificationPublisher and AndroidRoomChannels;
     * because the provider caches, both classes always hold the same instance.
     */
    Provider<NotificationLock> notificationLockProvider;

    Provider<AndroidNotificationPublisher> androidNotificationPublisherProvider;

    /**
     * Interface binding produced by a module function that receives the cached
     * AndroidNotificationPublisher. The same pattern, a cached concrete class plus a cached
     * interface built from it, is used for permission, shortcut sink, room channel sink,
     * troubleshoot platform, live-location launcher, push clock and push distributors.
     */
    Provider<NotificationPublisher> notificationPublisherProvider;

    /**
     * NotificationCenter is requested by NotificationRelay, ReadRoomRelay, NotificationActions,
     * NotificationTaps, RoomReadSink, PushMessageHandler, LogoutUseCase and the application, so
     * they all act on one center.
     */
    Provider<NotificationCenter> notificationCenterProvider;

    Provider<PushRepository> pushRepositoryProvider;

    Provider<NotificationRelay> notificationRelayProvider;

    Provider<RoomRepository> roomRepositoryProvider;

    Provider<ReadRoomRelay> readRoomRelayProvider;

    Provider<UnifiedPushDistributors> unifiedPushDistributorsProvider;

    Provider<PushDistributors> pushDistributorsProvider;

    Provider<PushGatewayLookup> pushGatewayLookupProvider;

    Provider<PushPreferences> pushPreferencesProvider;

    Provider<AndroidNotificationPermission> androidNotificationPermissionProvider;

    Provider<NotificationPermission> notificationPermissionProvider;

    /**
     * PushRegistrar reaches the application through CatchUpCoordinator and is also given to
     * LogoutUseCase, three ViewModels and the push service; all of them receive this one cached
     * instance.
     */
    Provider<PushRegistrar> pushRegistrarProvider;

    Provider<CatchUpInstaller> catchUpInstallerProvider;

    Provider<CatchUpCoordinator> catchUpCoordinatorProvider;

    Provider<SessionRepository> sessionRepositoryProvider;

    Provider<MediaRepository> mediaRepositoryProvider;

    Provider<ConversationShortcutIcons> conversationShortcutIconsProvider;

    Provider<AndroidConversationShortcuts> androidConversationShortcutsProvider;

    Provider<ConversationShortcutSink> conversationShortcutSinkProvider;

    Provider<ConversationShortcutRelay> conversationShortcutRelayProvider;

    Provider<AndroidRoomChannels> androidRoomChannelsProvider;

    Provider<RoomChannelSink> roomChannelSinkProvider;

    Provider<RoomChannelRelay> roomChannelRelayProvider;

    Provider<LiveLocationRecords> liveLocationRecordsProvider;

    /**
     * LiveLocationSharing goes to LiveLocationRecovery, AndroidLiveLocationLauncher and
     * LiveLocationService injection; the cache makes these share one object, so changes one of
     * them makes are seen by the others.
     */
    Provider<LiveLocationSharing> liveLocationSharingProvider;

    Provider<LiveLocationSync> liveLocationSyncProvider;

    Provider<LiveLocationRecovery> liveLocationRecoveryProvider;

    Provider<CatchUpSync> catchUpSyncProvider;

    Provider<OutboxStore> outboxStoreProvider;

    Provider<OutgoingMessageSender> outgoingMessageSenderProvider;

    Provider<NotificationActions> notificationActionsProvider;

    /**
     * Cached so that MainActivity and NotificationTroubleshootViewModel receive the same
     * TroubleshootTaps object.
     */
    Provider<TroubleshootTaps> troubleshootTapsProvider;

    /**
     * Built from the shared NotificationCenter; MainActivity receives this same cached instance on
     * every injection.
     */
    Provider<NotificationTaps> notificationTapsProvider;

    Provider<SecurityRepository> securityRepositoryProvider;

    Provider<ChatBackgroundPreferences> chatBackgroundPreferencesProvider;

    Provider<TimelinePreferences> timelinePreferencesProvider;

    Provider<PushLog> pushLogProvider;

    /**
     * Built from the cached LiveLocationRecovery and handed to LogoutUseCase, so logout acts on
     * the same recovery object the application was injected with.
     */
    Provider<LiveLocationShutdown> liveLocationShutdownProvider;

    Provider<AppearancePreferences> appearancePreferencesProvider;

    Provider<VideoPreferences> videoPreferencesProvider;

    Provider<AutoSavePreferences> autoSavePreferencesProvider;

    Provider<MediaSaver> mediaSaverProvider;

    Provider<PushGatewayProbe> pushGatewayProbeProvider;

    Provider<PushProbes> pushProbesProvider;

    Provider<AndroidTroubleshootPlatform> androidTroubleshootPlatformProvider;

    Provider<TroubleshootPlatform> troubleshootPlatformProvider;

    Provider<OnboardingPreferences> onboardingPreferencesProvider;

    Provider<StickerPackRepository> stickerPackRepositoryProvider;

    Provider<ProfileRepository> profileRepositoryProvider;

    Provider<SecurityPreferences> securityPreferencesProvider;

    Provider<PresenceRepository> presenceRepositoryProvider;

    Provider<BackgroundRemover> backgroundRemoverProvider;

    Provider<StickerRenderer> stickerRendererProvider;

    Provider<StickerShortcuts> stickerShortcutsProvider;

    Provider<ImagePreferences> imagePreferencesProvider;

    Provider<ImageCompressor> imageCompressorProvider;

    Provider<VideoCompressor> videoCompressorProvider;

    Provider<VoicePlayback> voicePlaybackProvider;

    /**
     * Interface made by a module function from the NotificationCenter; TimelineViewModel is its
     * only consumer in this graph.
     */
    Provider<RoomReadSink> roomReadSinkProvider;

    Provider<AndroidLiveLocationLauncher> androidLiveLocationLauncherProvider;

    Provider<LiveLocationLauncher> liveLocationLauncherProvider;

    Provider<LiveLocationRepository> liveLocationRepositoryProvider;

    Provider<AndroidPushClock> androidPushClockProvider;

    /**
     * Shared by PushMessageHandler and ReceivedPhotoKeeper, so both read time from the same
     * PushClock object.
     */
    Provider<PushClock> pushClockProvider;

    Provider<ReceivedPhotoKeeper> receivedPhotoKeeperProvider;

    /**
     * End of the push chain: PushRepository, NotificationCenter, PushProbes, PushLog, PushClock
     * and ReceivedPhotoKeeper feed it, and only the push service injection asks for it.
     */
    Provider<PushMessageHandler> pushMessageHandlerProvider;

    /**
     * All four initialize steps must finish before any provider is asked for a value, because
     * SwitchingProvider cases read sibling fields and a get() during construction could find one
     * still null. Running them here in sequence guarantees this for any caller that only receives
     * the finished component.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);

    }

    /**
     * Only assigns providers; nothing is built yet. Assignment order differs from id order, for
     * example MatrixRepository has id 0 yet is assigned after its dependencies, and neither order
     * matters because ids are just switch labels and dependencies are looked up at get() time.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck.provider wraps the switching provider so the first get() runs the case once
      // under a lock and later calls return the stored result; this wrapper is the only thing that
      // makes each binding here a singleton.
      this.matrixStorePathsProvider = DoubleCheck.provider(new SwitchingProvider<MatrixStorePaths>(singletonCImpl, 1));
      this.applicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 3));
      this.sessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionStore>(singletonCImpl, 2));
      this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 5));
      this.homeserverResolverProvider = DoubleCheck.provider(new SwitchingProvider<HomeserverResolver>(singletonCImpl, 4));
      this.packPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<PackPreferences>(singletonCImpl, 6));
      // Example: the first get() runs case 0, which asks in turn for MatrixStorePaths (id 1),
      // SessionStore (id 2, which itself pulls the scope, id 3), HomeserverResolver (id 4, which
      // pulls OkHttpClient, id 5) and PackPreferences (id 6); its final requests for the client
      // and scope hit the cache, so each is created once.
      this.matrixRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MatrixRepository>(singletonCImpl, 0));
      this.imageLoaderProvider = DoubleCheck.provider(new SwitchingProvider<ImageLoader>(singletonCImpl, 7));
      this.notificationLockProvider = DoubleCheck.provider(new SwitchingProvider<NotificationLock>(singletonCImpl, 11));
      this.androidNotificationPublisherProvider = DoubleCheck.provider(new SwitchingProvider<AndroidNotificationPublisher>(singletonCImpl, 10));
      this.notificationPublisherProvider = DoubleCheck.provider(new SwitchingProvider<NotificationPublisher>(singletonCImpl, 9));
      // Chain: asking for NotificationCenter (id 8) builds NotificationPublisher (9), which builds
      // AndroidNotificationPublisher (10), which builds NotificationLock (11), in that order of
      // request.
      this.notificationCenterProvider = DoubleCheck.provider(new SwitchingProvider<NotificationCenter>(singletonCImpl, 8));
      this.pushRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PushRepository>(singletonCImpl, 13));
      this.notificationRelayProvider = DoubleCheck.provider(new SwitchingProvider<NotificationRelay>(singletonCImpl, 12));
      this.roomRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RoomRepository>(singletonCImpl, 15));
      // ReadRoomRelay pairs RoomRepository with the shared NotificationCenter, just as
      // NotificationRelay pairs PushRepository with it; both are requested when the application is
      // injected.
      this.readRoomRelayProvider = DoubleCheck.provider(new SwitchingProvider<ReadRoomRelay>(singletonCImpl, 14));
      this.unifiedPushDistributorsProvider = DoubleCheck.provider(new SwitchingProvider<UnifiedPushDistributors>(singletonCImpl, 19));
      this.pushDistributorsProvider = DoubleCheck.provider(new SwitchingProvider<PushDistributors>(singletonCImpl, 18));
      this.pushGatewayLookupProvider = DoubleCheck.provider(new SwitchingProvider<PushGatewayLookup>(singletonCImpl, 20));
      this.pushPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<PushPreferences>(singletonCImpl, 21));
      this.androidNotificationPermissionProvider = DoubleCheck.provider(new SwitchingProvider<AndroidNotificationPermission>(singletonCImpl, 23));
      this.notificationPermissionProvider = DoubleCheck.provider(new SwitchingProvider<NotificationPermission>(singletonCImpl, 22));
      // PushRegistrar (id 17) pulls PushDistributors (18, which pulls UnifiedPushDistributors,
      // 19), PushGatewayLookup (20), MatrixRepository, PushPreferences (21) and
      // NotificationPermission (22, which pulls 23).
      this.pushRegistrarProvider = DoubleCheck.provider(new SwitchingProvider<PushRegistrar>(singletonCImpl, 17));
      this.catchUpInstallerProvider = DoubleCheck.provider(new SwitchingProvider<CatchUpInstaller>(singletonCImpl, 24));
      // CatchUpCoordinator needs MatrixRepository, PushRegistrar and CatchUpInstaller, so building
      // it during application injection also creates the whole push registration stack listed
      // above.
      this.catchUpCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<CatchUpCoordinator>(singletonCImpl, 16));
    }

    /**
     * Continues the same assignments; the work is split over four methods without any effect on
     * behavior, since the constructor calls them back to back.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.sessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SessionRepository>(singletonCImpl, 26));
      this.mediaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MediaRepository>(singletonCImpl, 30));
      this.conversationShortcutIconsProvider = DoubleCheck.provider(new SwitchingProvider<ConversationShortcutIcons>(singletonCImpl, 29));
      this.androidConversationShortcutsProvider = DoubleCheck.provider(new SwitchingProvider<AndroidConversationShortcuts>(singletonCImpl, 28));
      this.conversationShortcutSinkProvider = DoubleCheck.provider(new SwitchingProvider<ConversationShortcutSink>(singletonCImpl, 27));
      // Chain: the relay (id 25) pulls SessionRepository, RoomRepository and the sink (27); the
      // sink pulls AndroidConversationShortcuts (28), which pulls ConversationShortcutIcons (29),
      // which pulls MediaRepository (30).
      this.conversationShortcutRelayProvider = DoubleCheck.provider(new SwitchingProvider<ConversationShortcutRelay>(singletonCImpl, 25));
      this.androidRoomChannelsProvider = DoubleCheck.provider(new SwitchingProvider<AndroidRoomChannels>(singletonCImpl, 33));
      this.roomChannelSinkProvider = DoubleCheck.provider(new SwitchingProvider<RoomChannelSink>(singletonCImpl, 32));
      // RoomChannelRelay (31) mirrors the shortcut relay: session and room repositories plus a
      // sink (32) built from AndroidRoomChannels (33), which shares the NotificationLock.
      this.roomChannelRelayProvider = DoubleCheck.provider(new SwitchingProvider<RoomChannelRelay>(singletonCImpl, 31));
      this.liveLocationRecordsProvider = DoubleCheck.provider(new SwitchingProvider<LiveLocationRecords>(singletonCImpl, 35));
      this.liveLocationSharingProvider = DoubleCheck.provider(new SwitchingProvider<LiveLocationSharing>(singletonCImpl, 36));
      this.liveLocationSyncProvider = DoubleCheck.provider(new SwitchingProvider<LiveLocationSync>(singletonCImpl, 37));
      // LiveLocationRecovery (34) takes MatrixRepository, LiveLocationRecords (35),
      // LiveLocationSharing (36) and LiveLocationSync (37); application injection requests it, so
      // those three exist from the moment the application is injected.
      this.liveLocationRecoveryProvider = DoubleCheck.provider(new SwitchingProvider<LiveLocationRecovery>(singletonCImpl, 34));
      this.catchUpSyncProvider = DoubleCheck.provider(new SwitchingProvider<CatchUpSync>(singletonCImpl, 38));
      this.outboxStoreProvider = DoubleCheck.provider(new SwitchingProvider<OutboxStore>(singletonCImpl, 41));
      this.outgoingMessageSenderProvider = DoubleCheck.provider(new SwitchingProvider<OutgoingMessageSender>(singletonCImpl, 40));
      // NotificationActions (39) pulls OutgoingMessageSender (40), which pulls OutboxStore (41);
      // only NotificationActionReceiver injection asks for it, so this chain is built on the
      // receiver's first injection.
      this.notificationActionsProvider = DoubleCheck.provider(new SwitchingProvider<NotificationActions>(singletonCImpl, 39));
      this.troubleshootTapsProvider = DoubleCheck.provider(new SwitchingProvider<TroubleshootTaps>(singletonCImpl, 42));
      this.notificationTapsProvider = DoubleCheck.provider(new SwitchingProvider<NotificationTaps>(singletonCImpl, 43));
      this.securityRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SecurityRepository>(singletonCImpl, 44));
      this.chatBackgroundPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<ChatBackgroundPreferences>(singletonCImpl, 45));
      this.timelinePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<TimelinePreferences>(singletonCImpl, 46));
      this.pushLogProvider = DoubleCheck.provider(new SwitchingProvider<PushLog>(singletonCImpl, 47));
      // LiveLocationShutdown wraps the cached recovery; asking for it builds the recovery first if
      // it does not exist yet.
      this.liveLocationShutdownProvider = DoubleCheck.provider(new SwitchingProvider<LiveLocationShutdown>(singletonCImpl, 48));
      this.appearancePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AppearancePreferences>(singletonCImpl, 49));
    }

    /**
     * Third batch of singleton assignments, again independent of order since lookups happen at
     * get() time.
     */
    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.videoPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<VideoPreferences>(singletonCImpl, 50));
      this.autoSavePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AutoSavePreferences>(singletonCImpl, 51));
      this.mediaSaverProvider = DoubleCheck.provider(new SwitchingProvider<MediaSaver>(singletonCImpl, 52));
      this.pushGatewayProbeProvider = DoubleCheck.provider(new SwitchingProvider<PushGatewayProbe>(singletonCImpl, 53));
      // PushProbes has no constructor dependencies; caching makes PushMessageHandler and
      // NotificationTroubleshootViewModel share it.
      this.pushProbesProvider = DoubleCheck.provider(new SwitchingProvider<PushProbes>(singletonCImpl, 54));
      this.androidTroubleshootPlatformProvider = DoubleCheck.provider(new SwitchingProvider<AndroidTroubleshootPlatform>(singletonCImpl, 56));
      // TroubleshootPlatform (55) comes from the cached AndroidTroubleshootPlatform (56), which is
      // built from the Context.
      this.troubleshootPlatformProvider = DoubleCheck.provider(new SwitchingProvider<TroubleshootPlatform>(singletonCImpl, 55));
      this.onboardingPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<OnboardingPreferences>(singletonCImpl, 57));
      this.stickerPackRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<StickerPackRepository>(singletonCImpl, 58));
      this.profileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProfileRepository>(singletonCImpl, 59));
      this.securityPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<SecurityPreferences>(singletonCImpl, 60));
      this.presenceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PresenceRepository>(singletonCImpl, 61));
      this.backgroundRemoverProvider = DoubleCheck.provider(new SwitchingProvider<BackgroundRemover>(singletonCImpl, 63));
      // StickerRenderer (62) is built from BackgroundRemover (63); BackgroundRemover has no other
      // consumer in this graph.
      this.stickerRendererProvider = DoubleCheck.provider(new SwitchingProvider<StickerRenderer>(singletonCImpl, 62));
      this.stickerShortcutsProvider = DoubleCheck.provider(new SwitchingProvider<StickerShortcuts>(singletonCImpl, 64));
      this.imagePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<ImagePreferences>(singletonCImpl, 65));
      this.imageCompressorProvider = DoubleCheck.provider(new SwitchingProvider<ImageCompressor>(singletonCImpl, 66));
      this.videoCompressorProvider = DoubleCheck.provider(new SwitchingProvider<VideoCompressor>(singletonCImpl, 67));
      // VoicePlayback is built from MediaRepository and is cached, so every TimelineViewModel
      // shares one playback object.
      this.voicePlaybackProvider = DoubleCheck.provider(new SwitchingProvider<VoicePlayback>(singletonCImpl, 68));
      this.roomReadSinkProvider = DoubleCheck.provider(new SwitchingProvider<RoomReadSink>(singletonCImpl, 69));
      this.androidLiveLocationLauncherProvider = DoubleCheck.provider(new SwitchingProvider<AndroidLiveLocationLauncher>(singletonCImpl, 71));
      // LiveLocationLauncher (70) is made from AndroidLiveLocationLauncher (71), which takes the
      // Context and the shared LiveLocationSharing.
      this.liveLocationLauncherProvider = DoubleCheck.provider(new SwitchingProvider<LiveLocationLauncher>(singletonCImpl, 70));
      this.liveLocationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LiveLocationRepository>(singletonCImpl, 72));
      this.androidPushClockProvider = DoubleCheck.provider(new SwitchingProvider<AndroidPushClock>(singletonCImpl, 75));
      // PushClock (74) is made from the cached AndroidPushClock (75).
      this.pushClockProvider = DoubleCheck.provider(new SwitchingProvider<PushClock>(singletonCImpl, 74));
    }

    /**
     * Last two assignments; the handler (73) depends on ReceivedPhotoKeeper (76), and both depend
     * on PushClock assigned in the previous batch.
     */
    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      this.receivedPhotoKeeperProvider = DoubleCheck.provider(new SwitchingProvider<ReceivedPhotoKeeper>(singletonCImpl, 76));
      // Example: the push service's first injection asks for id 73, which builds
      // ReceivedPhotoKeeper from MediaRepository, MediaSaver, AutoSavePreferences and PushClock,
      // then passes the now cached PushClock to the handler as well.
      this.pushMessageHandlerProvider = DoubleCheck.provider(new SwitchingProvider<PushMessageHandler>(singletonCImpl, 73));
    }

    /**
     * Builds the wiper set through the module function on every call and caches nothing. The
     * Context and six singletons are fetched at once, but the ImageLoader comes wrapped in
     * DoubleCheck.lazy, so the loader, and the MatrixRepository it needs, are created only if a
     * wiper calls get() on it.
     */
    Set<LocalDataWiper> localDataWipers() {
      return MatrixModule_LocalDataWipersFactory.localDataWipers(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), matrixStorePathsProvider.get(), outboxStoreProvider.get(), DoubleCheck.lazy(imageLoaderProvider), chatBackgroundPreferencesProvider.get(), timelinePreferencesProvider.get(), liveLocationRecordsProvider.get(), pushLogProvider.get());
    }

    /**
     * Returns an empty set, so this component adds no value for that Hilt setting and the
     * library's default applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Each call returns a new builder bound to this singleton; the caller must supply a
     * SavedStateHandleHolder before build().
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each call returns a new ServiceCBuilder; build() fails unless a Service was supplied.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Delegates to the private injector, which fills the application's fields in one pass.
     */
    @Override
    public void injectPikoPopApplication(PikoPopApplication pikoPopApplication) {
      injectPikoPopApplication2(pikoPopApplication);
    }

    /**
     * Accessor for code that cannot take injection; returns the cached CatchUpSync and, on the
     * first call, creates it together with MatrixRepository if needed.
     */
    @Override
    public CatchUpSync catchUpSync() {
      return catchUpSyncProvider.get();
    }

    /**
     * Delegates to the private injector; each receiver instance passed in gets the shared
     * singletons.
     */
    @Override
    public void injectNotificationActionReceiver(
        NotificationActionReceiver notificationActionReceiver) {
      injectNotificationActionReceiver2(notificationActionReceiver);
    }

    /**
     * The repository is requested first, so MatrixRepository and its dependencies are built before
     * the relays and coordinator that also need it. ImageLoader is injected as its provider, not
     * an instance, so the loader is built only when the application first asks. Every value comes
     * from a caching provider, so the application holds the same objects later given to other
     * consumers.
     */
    private PikoPopApplication injectPikoPopApplication2(PikoPopApplication instance) {
      PikoPopApplication_MembersInjector.injectRepository(instance, matrixRepositoryProvider.get());
      PikoPopApplication_MembersInjector.injectImageLoader(instance, imageLoaderProvider);
      PikoPopApplication_MembersInjector.injectCenter(instance, notificationCenterProvider.get());
      PikoPopApplication_MembersInjector.injectRelay(instance, notificationRelayProvider.get());
      PikoPopApplication_MembersInjector.injectReadRooms(instance, readRoomRelayProvider.get());
      // Requesting the coordinator here builds PushRegistrar and its dependencies during
      // application injection, not on first use.
      PikoPopApplication_MembersInjector.injectCatchUp(instance, catchUpCoordinatorProvider.get());
      PikoPopApplication_MembersInjector.injectShortcuts(instance, conversationShortcutRelayProvider.get());
      PikoPopApplication_MembersInjector.injectRoomChannels(instance, roomChannelRelayProvider.get());
      PikoPopApplication_MembersInjector.injectLiveLocationRecovery(instance, liveLocationRecoveryProvider.get());
      // The scope is requested last but is already cached by then, because building
      // MatrixRepository pulled it.
      PikoPopApplication_MembersInjector.injectScope(instance, applicationScopeProvider.get());
      return instance;
    }

    private NotificationActionReceiver injectNotificationActionReceiver2(
        NotificationActionReceiver instance) {
      // Repeated injections of new receiver instances reuse the cached NotificationActions and
      // scope; no per-receiver objects are created.
      NotificationActionReceiver_MembersInjector.injectActions(instance, notificationActionsProvider.get());
      NotificationActionReceiver_MembersInjector.injectScope(instance, applicationScopeProvider.get());
      return instance;
    }

    /**
     * One class serves all 77 singleton bindings: the id picks the case and the case builds a new
     * instance on every call. It does no caching itself; using a bare SwitchingProvider for one of
     * these ids, without the DoubleCheck wrapper from initialize, would create duplicate
     * instances.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Must match a case below; ids 0 through 76 are each assigned exactly once in the initialize
       * methods.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // de.quavilin.pikopop.core.matrix.MatrixRepository 
          // Takes six cached singletons plus the Context; the scope and client reach it both
          // directly and through SessionStore, PackPreferences and HomeserverResolver, yet the
          // cache keeps one instance of each.
          return (T) MatrixModule_MatrixRepositoryFactory.matrixRepository(singletonCImpl.matrixStorePathsProvider.get(), singletonCImpl.sessionStoreProvider.get(), singletonCImpl.homeserverResolverProvider.get(), singletonCImpl.packPreferencesProvider.get(), singletonCImpl.okHttpClientProvider.get(), singletonCImpl.applicationScopeProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // de.quavilin.pikopop.core.matrix.rust.MatrixStorePaths 
          // Needs only the Context, so it can be built at any time without pulling other bindings.
          return (T) MatrixModule_MatrixStorePathsFactory.matrixStorePaths(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // de.quavilin.pikopop.core.matrix.SessionStore 
          return (T) MatrixModule_SessionStoreFactory.sessionStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 3: // kotlinx.coroutines.CoroutineScope 
          // The module function takes no arguments; the returned scope becomes the shared one once
          // the wrapper caches it.
          return (T) MatrixModule_ApplicationScopeFactory.applicationScope();

          case 4: // de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver 
          return (T) MatrixModule_HomeserverResolverFactory.homeserverResolver(singletonCImpl.okHttpClientProvider.get());

          case 5: // okhttp3.OkHttpClient 
          return (T) MatrixModule_OkHttpClientFactory.okHttpClient();

          case 6: // de.quavilin.pikopop.core.matrix.PackPreferences 
          return (T) MatrixModule_PackPreferencesFactory.packPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 7: // coil3.ImageLoader 
          // Depends on MatrixRepository, so the first ImageLoader request also creates the
          // repository; the repository never needs the loader, so no cycle arises.
          return (T) MatrixModule_ImageLoaderFactory.imageLoader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.matrixRepositoryProvider.get());

          case 8: // de.quavilin.pikopop.push.NotificationCenter 
          // Built by direct constructor call with the cached publisher, not through a module
          // function.
          return (T) new NotificationCenter(singletonCImpl.notificationPublisherProvider.get());

          case 9: // de.quavilin.pikopop.push.NotificationPublisher 
          return (T) MatrixModule_NotificationPublisherFactory.notificationPublisher(singletonCImpl.androidNotificationPublisherProvider.get());

          case 10: // de.quavilin.pikopop.push.AndroidNotificationPublisher 
          // Receives the same NotificationLock that case 33 gives AndroidRoomChannels.
          return (T) new AndroidNotificationPublisher(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.notificationLockProvider.get());

          case 11: // de.quavilin.pikopop.push.NotificationLock 
          return (T) new NotificationLock();

          case 12: // de.quavilin.pikopop.push.NotificationRelay 
          // Pairs PushRepository with NotificationCenter; both arguments are cached, so the relay
          // shares them with other consumers.
          return (T) new NotificationRelay(singletonCImpl.pushRepositoryProvider.get(), singletonCImpl.notificationCenterProvider.get());

          case 13: // de.quavilin.pikopop.core.matrix.PushRepository 
          // Every repository built this way, here and in several cases below, is derived from the
          // same cached MatrixRepository.
          return (T) MatrixModule_PushRepositoryFactory.pushRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 14: // de.quavilin.pikopop.push.ReadRoomRelay 
          return (T) new ReadRoomRelay(singletonCImpl.roomRepositoryProvider.get(), singletonCImpl.notificationCenterProvider.get());

          case 15: // de.quavilin.pikopop.core.matrix.RoomRepository 
          return (T) MatrixModule_RoomRepositoryFactory.roomRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 16: // de.quavilin.pikopop.push.CatchUpCoordinator 
          // Asks for MatrixRepository first, then PushRegistrar and CatchUpInstaller; the
          // registrar case asks for the repository again and hits the cache.
          return (T) MatrixModule_CatchUpCoordinatorFactory.catchUpCoordinator(singletonCImpl.matrixRepositoryProvider.get(), singletonCImpl.pushRegistrarProvider.get(), singletonCImpl.catchUpInstallerProvider.get());

          case 17: // de.quavilin.pikopop.push.PushRegistrar 
          // Five dependencies, all cached singletons; the same instance is later passed to logout,
          // three ViewModels and the push service.
          return (T) MatrixModule_PushRegistrarFactory.pushRegistrar(singletonCImpl.pushDistributorsProvider.get(), singletonCImpl.pushGatewayLookupProvider.get(), singletonCImpl.matrixRepositoryProvider.get(), singletonCImpl.pushPreferencesProvider.get(), singletonCImpl.notificationPermissionProvider.get());

          case 18: // de.quavilin.pikopop.push.PushDistributors 
          return (T) MatrixModule_PushDistributorsFactory.pushDistributors(singletonCImpl.unifiedPushDistributorsProvider.get());

          case 19: // de.quavilin.pikopop.push.UnifiedPushDistributors 
          // UnifiedPushDistributors needs only the Context; case 18 then builds the
          // PushDistributors interface from it.
          return (T) new UnifiedPushDistributors(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // de.quavilin.pikopop.core.matrix.push.PushGatewayLookup 
          return (T) MatrixModule_PushGatewayLookupFactory.pushGatewayLookup(singletonCImpl.okHttpClientProvider.get());

          case 21: // de.quavilin.pikopop.core.matrix.PushPreferences 
          return (T) MatrixModule_PushPreferencesFactory.pushPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 22: // de.quavilin.pikopop.push.NotificationPermission 
          return (T) MatrixModule_NotificationPermissionFactory.notificationPermission(singletonCImpl.androidNotificationPermissionProvider.get());

          case 23: // de.quavilin.pikopop.push.AndroidNotificationPermission 
          return (T) new AndroidNotificationPermission(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // de.quavilin.pikopop.push.CatchUpInstaller 
          // The installer needs only the Context, unlike the coordinator that consumes it.
          return (T) MatrixModule_CatchUpInstallerFactory.catchUpInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // de.quavilin.pikopop.shortcut.ConversationShortcutRelay 
          // Relay built from session, room and sink singletons; the sink case pulls the Android
          // shortcut and icon chain down to MediaRepository.
          return (T) new ConversationShortcutRelay(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.roomRepositoryProvider.get(), singletonCImpl.conversationShortcutSinkProvider.get());

          case 26: // de.quavilin.pikopop.core.matrix.SessionRepository 
          return (T) MatrixModule_SessionRepositoryFactory.sessionRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 27: // de.quavilin.pikopop.shortcut.ConversationShortcutSink 
          return (T) MatrixModule_ConversationShortcutSinkFactory.conversationShortcutSink(singletonCImpl.androidConversationShortcutsProvider.get());

          case 28: // de.quavilin.pikopop.shortcut.AndroidConversationShortcuts 
          return (T) new AndroidConversationShortcuts(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.conversationShortcutIconsProvider.get());

          case 29: // de.quavilin.pikopop.shortcut.ConversationShortcutIcons 
          // Icons depend on MediaRepository, which in turn depends on MatrixRepository, so
          // building icons can trigger the whole repository graph.
          return (T) new ConversationShortcutIcons(singletonCImpl.mediaRepositoryProvider.get());

          case 30: // de.quavilin.pikopop.core.matrix.MediaRepository 
          return (T) MatrixModule_MediaRepositoryFactory.mediaRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 31: // de.quavilin.pikopop.push.RoomChannelRelay 
          return (T) new RoomChannelRelay(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.roomRepositoryProvider.get(), singletonCImpl.roomChannelSinkProvider.get());

          case 32: // de.quavilin.pikopop.push.RoomChannelSink 
          return (T) MatrixModule_RoomChannelSinkFactory.roomChannelSink(singletonCImpl.androidRoomChannelsProvider.get());

          case 33: // de.quavilin.pikopop.push.AndroidRoomChannels 
          // Shares the NotificationLock with AndroidNotificationPublisher (case 10); both read the
          // same lock object.
          return (T) new AndroidRoomChannels(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.notificationLockProvider.get());

          case 34: // de.quavilin.pikopop.livelocation.LiveLocationRecovery 
          // Uses the cached records, sharing and sync objects, so LiveLocationService, which
          // receives the same three, acts on the same state as the recovery.
          return (T) MatrixModule_LiveLocationRecoveryFactory.liveLocationRecovery(singletonCImpl.matrixRepositoryProvider.get(), singletonCImpl.liveLocationRecordsProvider.get(), singletonCImpl.liveLocationSharingProvider.get(), singletonCImpl.liveLocationSyncProvider.get());

          case 35: // de.quavilin.pikopop.core.matrix.LiveLocationRecords 
          return (T) MatrixModule_LiveLocationRecordsFactory.liveLocationRecords(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 36: // de.quavilin.pikopop.livelocation.LiveLocationSharing 
          // No constructor dependencies; the cache turns this into the single shared instance.
          return (T) new LiveLocationSharing();

          case 37: // de.quavilin.pikopop.livelocation.LiveLocationSync 
          return (T) MatrixModule_LiveLocationSyncFactory.liveLocationSync(singletonCImpl.matrixRepositoryProvider.get());

          case 38: // de.quavilin.pikopop.core.matrix.sync.CatchUpSync 
          // Built only from MatrixRepository; reached through the catchUpSync() accessor.
          return (T) MatrixModule_CatchUpSyncFactory.catchUpSync(singletonCImpl.matrixRepositoryProvider.get());

          case 39: // de.quavilin.pikopop.push.NotificationActions 
          // Built from the outgoing sender and the NotificationCenter; the sender case also pulls
          // OutboxStore.
          return (T) new NotificationActions(singletonCImpl.outgoingMessageSenderProvider.get(), singletonCImpl.notificationCenterProvider.get());

          case 40: // de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender 
          // The OutboxStore here is the same cached instance given to the local-data wiper set, so
          // wiping and sending refer to one store.
          return (T) MatrixModule_OutgoingMessageSenderFactory.outgoingMessageSender(singletonCImpl.matrixRepositoryProvider.get(), singletonCImpl.outboxStoreProvider.get());

          case 41: // de.quavilin.pikopop.core.matrix.outbox.OutboxStore 
          return (T) MatrixModule_OutboxStoreFactory.outboxStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 42: // de.quavilin.pikopop.push.troubleshoot.TroubleshootTaps 
          // No dependencies; MainActivity and NotificationTroubleshootViewModel share the cached
          // instance.
          return (T) new TroubleshootTaps();

          case 43: // de.quavilin.pikopop.push.NotificationTaps 
          // Built from the shared NotificationCenter, so taps handled here act on the center used
          // for publishing.
          return (T) new NotificationTaps(singletonCImpl.notificationCenterProvider.get());

          case 44: // de.quavilin.pikopop.core.matrix.SecurityRepository 
          return (T) MatrixModule_SecurityRepositoryFactory.securityRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 45: // de.quavilin.pikopop.core.designsystem.ChatBackgroundPreferences 
          return (T) MatrixModule_ChatBackgroundPreferencesFactory.chatBackgroundPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 46: // de.quavilin.pikopop.core.matrix.TimelinePreferences 
          return (T) MatrixModule_TimelinePreferencesFactory.timelinePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 47: // de.quavilin.pikopop.core.matrix.PushLog 
          // PushLog is shared by PushMessageHandler, NotificationTroubleshootViewModel and the
          // wiper set.
          return (T) MatrixModule_PushLogFactory.pushLog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 48: // de.quavilin.pikopop.livelocation.LiveLocationShutdown 
          // Built from the cached recovery; requesting shutdown first creates the recovery if it
          // is missing.
          return (T) MatrixModule_LiveLocationShutdownFactory.liveLocationShutdown(singletonCImpl.liveLocationRecoveryProvider.get());

          case 49: // de.quavilin.pikopop.core.designsystem.AppearancePreferences 
          return (T) MatrixModule_AppearancePreferencesFactory.appearancePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 50: // de.quavilin.pikopop.core.matrix.VideoPreferences 
          return (T) MatrixModule_VideoPreferencesFactory.videoPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 51: // de.quavilin.pikopop.core.matrix.AutoSavePreferences 
          return (T) MatrixModule_AutoSavePreferencesFactory.autoSavePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 52: // de.quavilin.pikopop.core.media.MediaSaver 
          // Needs only the Context; shared by ReceivedPhotoKeeper, MediaSettingsViewModel and
          // TimelineViewModel.
          return (T) MatrixModule_MediaSaverFactory.mediaSaver(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 53: // de.quavilin.pikopop.core.matrix.push.PushGatewayProbe 
          // Uses the shared OkHttpClient, like PushGatewayLookup, so both probe and lookup go
          // through one client.
          return (T) MatrixModule_PushGatewayProbeFactory.pushGatewayProbe(singletonCImpl.okHttpClientProvider.get());

          case 54: // de.quavilin.pikopop.push.PushProbes 
          // No dependencies; cached so the handler and the troubleshoot ViewModel share one probes
          // object.
          return (T) new PushProbes();

          case 55: // de.quavilin.pikopop.push.troubleshoot.TroubleshootPlatform 
          return (T) MatrixModule_TroubleshootPlatformFactory.troubleshootPlatform(singletonCImpl.androidTroubleshootPlatformProvider.get());

          case 56: // de.quavilin.pikopop.push.troubleshoot.AndroidTroubleshootPlatform 
          return (T) new AndroidTroubleshootPlatform(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 57: // de.quavilin.pikopop.core.matrix.OnboardingPreferences 
          return (T) MatrixModule_OnboardingPreferencesFactory.onboardingPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 58: // de.quavilin.pikopop.core.matrix.StickerPackRepository 
          return (T) MatrixModule_StickerPackRepositoryFactory.stickerPackRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 59: // de.quavilin.pikopop.core.matrix.ProfileRepository 
          return (T) MatrixModule_ProfileRepositoryFactory.profileRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 60: // de.quavilin.pikopop.core.matrix.SecurityPreferences 
          return (T) MatrixModule_SecurityPreferencesFactory.securityPreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 61: // de.quavilin.pikopop.core.matrix.PresenceRepository 
          return (T) MatrixModule_PresenceRepositoryFactory.presenceRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 62: // de.quavilin.pikopop.core.media.StickerRenderer 
          // Builds the BackgroundRemover first through its own cached provider.
          return (T) MatrixModule_StickerRendererFactory.stickerRenderer(singletonCImpl.backgroundRemoverProvider.get());

          case 63: // de.quavilin.pikopop.core.media.BackgroundRemover 
          // Module function with no arguments; its only consumer is case 62.
          return (T) MatrixModule_BackgroundRemoverFactory.backgroundRemover();

          case 64: // de.quavilin.pikopop.core.matrix.StickerShortcuts 
          return (T) MatrixModule_StickerShortcutsFactory.stickerShortcuts(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 65: // de.quavilin.pikopop.core.matrix.ImagePreferences 
          return (T) MatrixModule_ImagePreferencesFactory.imagePreferences(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.applicationScopeProvider.get());

          case 66: // de.quavilin.pikopop.core.media.ImageCompressor 
          // No arguments; the cached compressor is shared by every TimelineViewModel.
          return (T) MatrixModule_ImageCompressorFactory.imageCompressor();

          case 67: // de.quavilin.pikopop.core.media.VideoCompressor 
          // Unlike the image compressor, needs the Context.
          return (T) MatrixModule_VideoCompressorFactory.videoCompressor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 68: // de.quavilin.pikopop.core.media.VoicePlayback 
          // Built from MediaRepository; constructed directly rather than through a module
          // function.
          return (T) new VoicePlayback(singletonCImpl.mediaRepositoryProvider.get());

          case 69: // de.quavilin.pikopop.core.matrix.push.RoomReadSink 
          // Made from the shared NotificationCenter; TimelineViewModel is its only consumer.
          return (T) MatrixModule_RoomReadSinkFactory.roomReadSink(singletonCImpl.notificationCenterProvider.get());

          case 70: // de.quavilin.pikopop.feature.timeline.LiveLocationLauncher 
          return (T) MatrixModule_LiveLocationLauncherFactory.liveLocationLauncher(singletonCImpl.androidLiveLocationLauncherProvider.get());

          case 71: // de.quavilin.pikopop.livelocation.AndroidLiveLocationLauncher 
          // Takes the Context and the shared LiveLocationSharing, so launches started from the
          // timeline use the same sharing object the live-location service gets.
          return (T) new AndroidLiveLocationLauncher(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.liveLocationSharingProvider.get());

          case 72: // de.quavilin.pikopop.core.matrix.LiveLocationRepository 
          return (T) MatrixModule_LiveLocationRepositoryFactory.liveLocationRepository(singletonCImpl.matrixRepositoryProvider.get());

          case 73: // de.quavilin.pikopop.push.PushMessageHandler 
          // Six dependencies; asking for it builds ReceivedPhotoKeeper (76), which needs
          // MediaRepository, MediaSaver, AutoSavePreferences and PushClock. The clock is cached by
          // then, so handler and keeper hold the same clock.
          return (T) new PushMessageHandler(singletonCImpl.pushRepositoryProvider.get(), singletonCImpl.notificationCenterProvider.get(), singletonCImpl.pushProbesProvider.get(), singletonCImpl.pushLogProvider.get(), singletonCImpl.pushClockProvider.get(), singletonCImpl.receivedPhotoKeeperProvider.get());

          case 74: // de.quavilin.pikopop.push.PushClock 
          return (T) MatrixModule_PushClockFactory.pushClock(singletonCImpl.androidPushClockProvider.get());

          case 75: // de.quavilin.pikopop.push.AndroidPushClock 
          // No constructor dependencies; case 74 builds the PushClock interface from this cached
          // instance.
          return (T) new AndroidPushClock();

          case 76: // de.quavilin.pikopop.push.ReceivedPhotoKeeper 
          // AutoSavePreferences here is the same cached instance MediaSettingsViewModel and
          // TimelineViewModel receive.
          return (T) new ReceivedPhotoKeeper(singletonCImpl.mediaRepositoryProvider.get(), singletonCImpl.mediaSaverProvider.get(), singletonCImpl.autoSavePreferencesProvider.get(), singletonCImpl.pushClockProvider.get());

          // Reached only if a provider were made with an id that has no case; the AssertionError
          // carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for one retained component; it carries the singleton so the result can reach
   * application-wide bindings.
   */
  private static final class ActivityRetainedCBuilder implements PikoPopApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // checkNotNull throws NullPointerException on a null holder at once.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public PikoPopApplication_HiltComponents.ActivityRetainedC build() {
      // build() throws IllegalStateException unless a holder was supplied; each call creates a new
      // retained component.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Retained component with one binding of its own, the ActivityRetainedLifecycle; otherwise it
   * passes its singleton reference on to activity components.
   */
  private static final class ActivityRetainedCImpl extends PikoPopApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    /**
     * Self reference passed to its switching provider and to activity builders; set before the
     * constructor body runs.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Cached per retained component, so each ActivityRetainedCImpl has one lifecycle object,
      // created on the first getActivityRetainedLifecycle().
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // A new builder on every call, carrying both the singleton and this retained component.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // Returns the cached lifecycle; repeated calls on the same component give the same object.
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Switching provider with a single case; it follows the same id scheme as the singleton one,
     * relying on the DoubleCheck wrapper for caching.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id other than 0 fails with an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for a view component under a fragment; it carries all three ancestors.
   */
  private static final class ViewWithFragmentCBuilder implements PikoPopApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      // A null view fails immediately with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PikoPopApplication_HiltComponents.ViewWithFragmentC build() {
      // build() throws IllegalStateException unless a View was supplied.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Holds references to its ancestors and declares no bindings of its own.
   */
  private static final class ViewWithFragmentCImpl extends PikoPopApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builder for fragment components; the fragment itself is required before build().
   */
  private static final class FragmentCBuilder implements PikoPopApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // A null fragment fails immediately with NullPointerException.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public PikoPopApplication_HiltComponents.FragmentC build() {
      // build() throws IllegalStateException unless a fragment was supplied; each call makes a new
      // FragmentCImpl.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Fragment component: no bindings of its own; it serves ViewModel factories through its activity
   * and creates view-with-fragment builders.
   */
  private static final class FragmentCImpl extends PikoPopApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity component, so a fragment sees the same ViewModel key set and gets
     * ViewModel components with the same parents as its activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // A new builder each call, carrying all three ancestors plus this fragment component.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Builder for view components attached directly to an activity.
   */
  private static final class ViewCBuilder implements PikoPopApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      // A null view fails immediately with NullPointerException.
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PikoPopApplication_HiltComponents.ViewC build() {
      // build() throws IllegalStateException unless a View was supplied.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Holds references to its ancestors and declares no bindings of its own.
   */
  private static final class ViewCImpl extends PikoPopApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builder for activity components; the activity is required before build().
   */
  private static final class ActivityCBuilder implements PikoPopApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // A null activity fails immediately with NullPointerException.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public PikoPopApplication_HiltComponents.ActivityC build() {
      // build() throws IllegalStateException unless an activity was supplied; each call makes a
      // new ActivityCImpl.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Activity component: serves the ViewModel factory inputs, builds fragment and view components
   * and injects MainActivity.
   */
  private static final class ActivityCImpl extends PikoPopApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory object on every call from the key map and a new ViewModelCBuilder;
      // nothing is cached at this level.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Twenty entries, one per ViewModel this graph can create, each stored under a class-name
      // string that LazyClassKeyMap lets callers look up by Class. These names match, in the same
      // order, the ones in hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder, so
      // adding a ViewModel means adding an entry to both; a duplicate name would make
      // ImmutableMap's build() throw.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(20).put(AppStateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppStateViewModel_HiltModules.KeyModule.provide()).put(AppearanceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppearanceViewModel_HiltModules.KeyModule.provide()).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(ChatBackgroundViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatBackgroundViewModel_HiltModules.KeyModule.provide()).put(MediaSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MediaSettingsViewModel_HiltModules.KeyModule.provide()).put(NewChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NewChatViewModel_HiltModules.KeyModule.provide()).put(NotificationSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationSettingsViewModel_HiltModules.KeyModule.provide()).put(NotificationTroubleshootViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationTroubleshootViewModel_HiltModules.KeyModule.provide()).put(OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, OnboardingViewModel_HiltModules.KeyModule.provide()).put(PackImportViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PackImportViewModel_HiltModules.KeyModule.provide()).put(ProfileViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileViewModel_HiltModules.KeyModule.provide()).put(RecoveryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RecoveryViewModel_HiltModules.KeyModule.provide()).put(RoomListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RoomListViewModel_HiltModules.KeyModule.provide()).put(SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SecurityViewModel_HiltModules.KeyModule.provide()).put(StickerMakerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StickerMakerViewModel_HiltModules.KeyModule.provide()).put(StickerPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StickerPickerViewModel_HiltModules.KeyModule.provide()).put(StickerShelfViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StickerShelfViewModel_HiltModules.KeyModule.provide()).put(TimelineViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TimelineViewModel_HiltModules.KeyModule.provide()).put(UnknownEventsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UnknownEventsViewModel_HiltModules.KeyModule.provide()).put(VerificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VerificationViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new ViewModel component builder on each call, tied to this activity's retained
      // component, not to the activity.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // A new fragment builder each call, carrying this activity component.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Delegates to the private injector.
      injectMainActivity2(mainActivity);
    }

    /**
     * MainActivity receives the cached taps objects, the same ones used by
     * NotificationTroubleshootViewModel and built from the shared NotificationCenter.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectTroubleshootTaps(instance, singletonCImpl.troubleshootTapsProvider.get());
      MainActivity_MembersInjector.injectNotificationTaps(instance, singletonCImpl.notificationTapsProvider.get());
      return instance;
    }
  }

  /**
   * Builder for one ViewModel component; both the SavedStateHandle and the ViewModelLifecycle must
   * be supplied.
   */
  private static final class ViewModelCBuilder implements PikoPopApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // A null handle fails immediately with NullPointerException.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      // A null lifecycle fails immediately with NullPointerException.
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public PikoPopApplication_HiltComponents.ViewModelC build() {
      // Both requirements are checked in turn; the first missing one throws IllegalStateException,
      // so a component cannot exist without a handle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Component created per ViewModel: it keeps that ViewModel's SavedStateHandle, so
   * ChatBackground, Timeline and Verification ViewModels each get the handle of the ViewModel
   * being created.
   */
  private static final class ViewModelCImpl extends PikoPopApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These providers are not wrapped in DoubleCheck, so each get() constructs a new ViewModel;
     * keeping one instance per screen is left to whoever calls the provider.
     */
    Provider<AppStateViewModel> appStateViewModelProvider;

    Provider<AppearanceViewModel> appearanceViewModelProvider;

    Provider<AuthViewModel> authViewModelProvider;

    Provider<ChatBackgroundViewModel> chatBackgroundViewModelProvider;

    Provider<MediaSettingsViewModel> mediaSettingsViewModelProvider;

    Provider<NewChatViewModel> newChatViewModelProvider;

    Provider<NotificationSettingsViewModel> notificationSettingsViewModelProvider;

    Provider<NotificationTroubleshootViewModel> notificationTroubleshootViewModelProvider;

    Provider<OnboardingViewModel> onboardingViewModelProvider;

    Provider<PackImportViewModel> packImportViewModelProvider;

    Provider<ProfileViewModel> profileViewModelProvider;

    Provider<RecoveryViewModel> recoveryViewModelProvider;

    Provider<RoomListViewModel> roomListViewModelProvider;

    Provider<SecurityViewModel> securityViewModelProvider;

    Provider<StickerMakerViewModel> stickerMakerViewModelProvider;

    Provider<StickerPickerViewModel> stickerPickerViewModelProvider;

    Provider<StickerShelfViewModel> stickerShelfViewModelProvider;

    Provider<TimelineViewModel> timelineViewModelProvider;

    Provider<UnknownEventsViewModel> unknownEventsViewModelProvider;

    Provider<VerificationViewModel> verificationViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Copies the wiper set into an ImmutableSet; called anew for each LogoutUseCase, so every use
     * case gets a freshly built set.
     */
    Set<LocalDataWiper> setOfLocalDataWiper() {
      return ImmutableSet.copyOf(singletonCImpl.localDataWipers());
    }

    /**
     * Unscoped: AppStateViewModel and ProfileViewModel each get a separate LogoutUseCase, but
     * apart from the wiper set all its arguments are cached singletons shared with the rest of the
     * app.
     */
    LogoutUseCase logoutUseCase() {
      return new LogoutUseCase(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.sessionStoreProvider.get(), setOfLocalDataWiper(), singletonCImpl.liveLocationShutdownProvider.get(), singletonCImpl.pushRegistrarProvider.get(), singletonCImpl.notificationCenterProvider.get());
    }

    /**
     * A new PlatformLocationSource per call, built from the application Context; each
     * TimelineViewModel gets its own.
     */
    PlatformLocationSource platformLocationSource() {
      return new PlatformLocationSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Plain switching providers, ids 0 to 19, in the same order as the map entries below; no
      // caching wrapper.
      this.appStateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.appearanceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.chatBackgroundViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.mediaSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.newChatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.notificationSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.notificationTroubleshootViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.onboardingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.packImportViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.profileViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.recoveryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.roomListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.securityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.stickerMakerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.stickerPickerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.stickerShelfViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.timelineViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.unknownEventsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.verificationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Wraps the name-keyed builder output so lookups by ViewModel class resolve to the matching
      // provider.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty map: no ViewModel in this graph is created through the assisted-factory route.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Raw builder sized for the 20 entries; ImmutableMap's build() throws IllegalArgumentException
     * if two puts use the same name.
     */
    ImmutableMap hiltViewModelMapMapOfClassOfObjectAndProviderOfViewModelBuilder() {
      ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(20);
      builder.put(AppStateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, appStateViewModelProvider);
      builder.put(AppearanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, appearanceViewModelProvider);
      builder.put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, authViewModelProvider);
      builder.put(ChatBackgroundViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, chatBackgroundViewModelProvider);
      builder.put(MediaSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mediaSettingsViewModelProvider);
      builder.put(NewChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, newChatViewModelProvider);
      builder.put(NotificationSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, notificationSettingsViewModelProvider);
      builder.put(NotificationTroubleshootViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, notificationTroubleshootViewModelProvider);
      builder.put(OnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, onboardingViewModelProvider);
      builder.put(PackImportViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, packImportViewModelProvider);
      builder.put(ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileViewModelProvider);
      builder.put(RecoveryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, recoveryViewModelProvider);
      builder.put(RoomListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, roomListViewModelProvider);
      builder.put(SecurityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, securityViewModelProvider);
      builder.put(StickerMakerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, stickerMakerViewModelProvider);
      builder.put(StickerPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, stickerPickerViewModelProvider);
      builder.put(StickerShelfViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, stickerShelfViewModelProvider);
      builder.put(TimelineViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, timelineViewModelProvider);
      builder.put(UnknownEventsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, unknownEventsViewModelProvider);
      builder.put(VerificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, verificationViewModelProvider);
      return builder.build();
    }

    /**
     * Switching provider for ViewModels; each call builds a new ViewModel from singletons and
     * per-component values.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The unchecked cast holds only because initialize pairs each id with the matching
        // ViewModel type.
        switch (id) {
          case 0: // de.quavilin.pikopop.AppStateViewModel 
          // Gets a fresh LogoutUseCase, which in turn gets a freshly built wiper set; the three
          // repositories are the shared singletons.
          return (T) new AppStateViewModel(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.roomRepositoryProvider.get(), singletonCImpl.securityRepositoryProvider.get(), viewModelCImpl.logoutUseCase());

          case 1: // de.quavilin.pikopop.appearance.AppearanceViewModel 
          return (T) new AppearanceViewModel(singletonCImpl.appearancePreferencesProvider.get());

          case 2: // de.quavilin.pikopop.feature.auth.AuthViewModel 
          return (T) new AuthViewModel(singletonCImpl.sessionRepositoryProvider.get());

          case 3: // de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel 
          // Receives this component's SavedStateHandle, the one supplied to the builder for this
          // ViewModel.
          return (T) new ChatBackgroundViewModel(singletonCImpl.chatBackgroundPreferencesProvider.get(), viewModelCImpl.savedStateHandle);

          case 4: // de.quavilin.pikopop.media.MediaSettingsViewModel 
          return (T) new MediaSettingsViewModel(singletonCImpl.videoPreferencesProvider.get(), singletonCImpl.autoSavePreferencesProvider.get(), singletonCImpl.mediaSaverProvider.get());

          case 5: // de.quavilin.pikopop.feature.rooms.NewChatViewModel 
          return (T) new NewChatViewModel(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.roomRepositoryProvider.get());

          case 6: // de.quavilin.pikopop.notifications.NotificationSettingsViewModel 
          // Registrar, distributors and push repository are the same cached objects the
          // application and push service hold.
          return (T) new NotificationSettingsViewModel(singletonCImpl.pushRegistrarProvider.get(), singletonCImpl.pushDistributorsProvider.get(), singletonCImpl.pushRepositoryProvider.get());

          case 7: // de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel 
          // Eleven dependencies, all cached singletons, so probes, log and taps seen here are the
          // ones the push handler and MainActivity use.
          return (T) new NotificationTroubleshootViewModel(singletonCImpl.pushRegistrarProvider.get(), singletonCImpl.pushDistributorsProvider.get(), singletonCImpl.pushRepositoryProvider.get(), singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.pushPreferencesProvider.get(), singletonCImpl.pushGatewayLookupProvider.get(), singletonCImpl.pushGatewayProbeProvider.get(), singletonCImpl.pushProbesProvider.get(), singletonCImpl.troubleshootPlatformProvider.get(), singletonCImpl.troubleshootTapsProvider.get(), singletonCImpl.pushLogProvider.get());

          case 8: // de.quavilin.pikopop.onboarding.OnboardingViewModel 
          return (T) new OnboardingViewModel(singletonCImpl.pushRegistrarProvider.get(), singletonCImpl.pushDistributorsProvider.get(), singletonCImpl.onboardingPreferencesProvider.get(), singletonCImpl.notificationPermissionProvider.get());

          case 9: // de.quavilin.pikopop.feature.sticker.PackImportViewModel 
          return (T) new PackImportViewModel(singletonCImpl.mediaRepositoryProvider.get(), singletonCImpl.stickerPackRepositoryProvider.get());

          case 10: // de.quavilin.pikopop.profile.ProfileViewModel 
          // Like AppStateViewModel, gets its own LogoutUseCase instance built from shared
          // singletons.
          return (T) new ProfileViewModel(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.mediaRepositoryProvider.get(), singletonCImpl.securityRepositoryProvider.get(), singletonCImpl.profileRepositoryProvider.get(), viewModelCImpl.logoutUseCase());

          case 11: // de.quavilin.pikopop.feature.security.RecoveryViewModel 
          return (T) new RecoveryViewModel(singletonCImpl.securityRepositoryProvider.get(), singletonCImpl.securityPreferencesProvider.get());

          case 12: // de.quavilin.pikopop.feature.rooms.RoomListViewModel 
          return (T) new RoomListViewModel(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.roomRepositoryProvider.get(), singletonCImpl.presenceRepositoryProvider.get());

          case 13: // de.quavilin.pikopop.feature.security.SecurityViewModel 
          return (T) new SecurityViewModel(singletonCImpl.sessionRepositoryProvider.get(), singletonCImpl.securityRepositoryProvider.get(), singletonCImpl.securityPreferencesProvider.get());

          case 14: // de.quavilin.pikopop.feature.sticker.StickerMakerViewModel 
          return (T) new StickerMakerViewModel(singletonCImpl.mediaRepositoryProvider.get(), singletonCImpl.stickerPackRepositoryProvider.get(), singletonCImpl.stickerRendererProvider.get());

          case 15: // de.quavilin.pikopop.feature.sticker.StickerPickerViewModel 
          return (T) new StickerPickerViewModel(singletonCImpl.stickerPackRepositoryProvider.get(), singletonCImpl.stickerShortcutsProvider.get(), singletonCImpl.packPreferencesProvider.get());

          case 16: // de.quavilin.pikopop.feature.sticker.StickerShelfViewModel 
          // Shares PackPreferences and StickerShortcuts with StickerPickerViewModel through the
          // cached providers.
          return (T) new StickerShelfViewModel(singletonCImpl.roomRepositoryProvider.get(), singletonCImpl.stickerPackRepositoryProvider.get(), singletonCImpl.packPreferencesProvider.get(), singletonCImpl.stickerShortcutsProvider.get());

          case 17: // de.quavilin.pikopop.feature.timeline.TimelineViewModel 
          // Fifteen arguments: this component's SavedStateHandle, a new PlatformLocationSource,
          // and thirteen cached singletons, among them the VoicePlayback and RoomReadSink shared
          // by every timeline.
          return (T) new TimelineViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.matrixRepositoryProvider.get(), singletonCImpl.securityPreferencesProvider.get(), singletonCImpl.outgoingMessageSenderProvider.get(), singletonCImpl.imagePreferencesProvider.get(), singletonCImpl.imageCompressorProvider.get(), singletonCImpl.videoPreferencesProvider.get(), singletonCImpl.videoCompressorProvider.get(), singletonCImpl.voicePlaybackProvider.get(), singletonCImpl.roomReadSinkProvider.get(), singletonCImpl.mediaSaverProvider.get(), singletonCImpl.timelinePreferencesProvider.get(), viewModelCImpl.platformLocationSource(), singletonCImpl.liveLocationLauncherProvider.get(), singletonCImpl.autoSavePreferencesProvider.get());

          case 18: // de.quavilin.pikopop.appearance.UnknownEventsViewModel 
          return (T) new UnknownEventsViewModel(singletonCImpl.timelinePreferencesProvider.get());

          case 19: // de.quavilin.pikopop.feature.security.VerificationViewModel 
          // Receives this component's SavedStateHandle and the shared SecurityRepository.
          return (T) new VerificationViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.securityRepositoryProvider.get());

          // Any id outside 0 to 19 fails with an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for service components; the Service is required before build().
   */
  private static final class ServiceCBuilder implements PikoPopApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null service fails immediately with NullPointerException.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public PikoPopApplication_HiltComponents.ServiceC build() {
      // build() throws IllegalStateException unless a service was supplied; each call makes a new
      // ServiceCImpl.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Service component: injects the live-location and push services from the singleton graph, with
   * only the location source created per component.
   */
  private static final class ServiceCImpl extends PikoPopApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    /**
     * A new PlatformLocationSource per call, separate from any ViewModel's.
     */
    PlatformLocationSource platformLocationSource() {
      return new PlatformLocationSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    @Override
    public void injectLiveLocationService(LiveLocationService liveLocationService) {
      // Delegates to the private injector.
      injectLiveLocationService2(liveLocationService);
    }

    @Override
    public void injectPikoPushService(PikoPushService pikoPushService) {
      // Delegates to the private injector.
      injectPikoPushService2(pikoPushService);
    }

    private LiveLocationService injectLiveLocationService2(LiveLocationService instance) {
      LiveLocationService_MembersInjector.injectRepository(instance, singletonCImpl.sessionRepositoryProvider.get());
      LiveLocationService_MembersInjector.injectLiveLocationRepository(instance, singletonCImpl.liveLocationRepositoryProvider.get());
      // The service gets its own location source, while repositories, sync, sharing and records
      // are the shared singletons used by LiveLocationRecovery.
      LiveLocationService_MembersInjector.injectLocationSource(instance, platformLocationSource());
      LiveLocationService_MembersInjector.injectSync(instance, singletonCImpl.liveLocationSyncProvider.get());
      LiveLocationService_MembersInjector.injectSharing(instance, singletonCImpl.liveLocationSharingProvider.get());
      LiveLocationService_MembersInjector.injectRecords(instance, singletonCImpl.liveLocationRecordsProvider.get());
      return instance;
    }

    private PikoPushService injectPikoPushService2(PikoPushService instance) {
      PikoPushService_MembersInjector.injectRegistrar(instance, singletonCImpl.pushRegistrarProvider.get());
      // Requesting the handler here builds the push handling chain on the service's first
      // injection; later injections reuse the cached objects.
      PikoPushService_MembersInjector.injectHandler(instance, singletonCImpl.pushMessageHandlerProvider.get());
      // Same cached scope as the application and the notification action receiver.
      PikoPushService_MembersInjector.injectScope(instance, singletonCImpl.applicationScopeProvider.get());
      return instance;
    }
  }
}
