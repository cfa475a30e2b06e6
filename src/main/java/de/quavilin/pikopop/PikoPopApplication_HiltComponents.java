/*
 * Declares the component tree for the app's dependency graph. SingletonC is the root; builder
 * modules attach ActivityRetainedC and ServiceC to it, ActivityC and ViewModelC to
 * ActivityRetainedC, FragmentC and ViewC to ActivityC, and ViewWithFragmentC to FragmentC. Each
 * child can use the bindings of its ancestors. View models are registered in two halves: their
 * KeyModules sit in ActivityRetainedC and their BindsModules in ViewModelC, so the boolean key map
 * is bound one level above the instance map.
 */
package de.quavilin.pikopop;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import de.quavilin.pikopop.appearance.AppearanceViewModel_HiltModules;
import de.quavilin.pikopop.appearance.UnknownEventsViewModel_HiltModules;
import de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel_HiltModules;
import de.quavilin.pikopop.di.MatrixModule;
import de.quavilin.pikopop.feature.auth.AuthViewModel_HiltModules;
import de.quavilin.pikopop.feature.rooms.NewChatViewModel_HiltModules;
import de.quavilin.pikopop.feature.rooms.RoomListViewModel_HiltModules;
import de.quavilin.pikopop.feature.security.RecoveryViewModel_HiltModules;
import de.quavilin.pikopop.feature.security.SecurityViewModel_HiltModules;
import de.quavilin.pikopop.feature.security.VerificationViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.PackImportViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.StickerMakerViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.StickerPickerViewModel_HiltModules;
import de.quavilin.pikopop.feature.sticker.StickerShelfViewModel_HiltModules;
import de.quavilin.pikopop.feature.timeline.TimelineViewModel_HiltModules;
import de.quavilin.pikopop.livelocation.LiveLocationService_GeneratedInjector;
import de.quavilin.pikopop.media.MediaSettingsViewModel_HiltModules;
import de.quavilin.pikopop.notifications.NotificationSettingsViewModel_HiltModules;
import de.quavilin.pikopop.onboarding.OnboardingViewModel_HiltModules;
import de.quavilin.pikopop.profile.ProfileViewModel_HiltModules;
import de.quavilin.pikopop.push.CatchUpEntryPoint;
import de.quavilin.pikopop.push.NotificationActionReceiver_GeneratedInjector;
import de.quavilin.pikopop.push.PikoPushService_GeneratedInjector;
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel_HiltModules;

import jakarta.inject.Singleton;

/**
 * Holder only: the private constructor blocks instances, and all content is the nested modules and
 * components.
 */
public final class PikoPopApplication_HiltComponents {
  private PikoPopApplication_HiltComponents() {
  }

  /**
   * Each BuilderModule names one subcomponent and binds that subcomponent's Builder to the
   * matching builder interface, so asking the parent for a ServiceComponentBuilder yields a
   * builder for ServiceC; installing this module in SingletonC is what makes ServiceC its child.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, which makes ActivityRetainedC a direct child of the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, which makes ActivityC its child.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC beside ActivityCBuilderModule, so view model components and
   * activity components are siblings under the same retained component and cannot see each other's
   * bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, making ViewC a child of the activity component.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, making FragmentC a child of the activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, so a ViewWithFragmentC sits below a fragment component and can reach
   * both fragment and activity bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Root component: ApplicationContextModule and MatrixModule bindings live here, and the two
   * builder modules make ActivityRetainedC and ServiceC its children. It carries both the
   * jakarta.inject and javax.inject Singleton annotations, so bindings scoped with either one are
   * held once in this component. The extended interfaces add entry points, so code holding this
   * component can inject PikoPopApplication and NotificationActionReceiver, and can use it as a
   * CatchUpEntryPoint.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MatrixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      PikoPopApplication_GeneratedInjector,
      CatchUpEntryPoint,
      NotificationActionReceiver_GeneratedInjector {
  }

  /**
   * Child of SingletonC with no modules of its own; by extending the LiveLocationService and
   * PikoPushService injector interfaces it takes on their injection methods, and it can only
   * supply bindings that come from the root.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent,
      LiveLocationService_GeneratedInjector,
      PikoPushService_GeneratedInjector {
    /**
     * Empty builder: all of its methods come from ServiceComponentBuilder, which
     * ServiceCBuilderModule binds to this type.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Child of SingletonC that, as an ActivityRetainedComponent, lives across configuration changes
   * of an activity. It installs the KeyModule of twenty view models, each putting true under its
   * class key, plus the lifecycle and SavedStateHandle modules, and its builder modules make
   * ActivityC and ViewModelC children. The same twenty view models have BindsModules in
   * ViewModelC; a view model added to the app needs entries in both lists, or the key map and the
   * instance map would no longer name the same classes.
   */
  @Subcomponent(
      modules = {
          AppStateViewModel_HiltModules.KeyModule.class,
          AppearanceViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          ChatBackgroundViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          MediaSettingsViewModel_HiltModules.KeyModule.class,
          NewChatViewModel_HiltModules.KeyModule.class,
          NotificationSettingsViewModel_HiltModules.KeyModule.class,
          NotificationTroubleshootViewModel_HiltModules.KeyModule.class,
          OnboardingViewModel_HiltModules.KeyModule.class,
          PackImportViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          RecoveryViewModel_HiltModules.KeyModule.class,
          RoomListViewModel_HiltModules.KeyModule.class,
          SecurityViewModel_HiltModules.KeyModule.class,
          StickerMakerViewModel_HiltModules.KeyModule.class,
          StickerPickerViewModel_HiltModules.KeyModule.class,
          StickerShelfViewModel_HiltModules.KeyModule.class,
          TimelineViewModel_HiltModules.KeyModule.class,
          UnknownEventsViewModel_HiltModules.KeyModule.class,
          VerificationViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Obtained from SingletonC through the ActivityRetainedComponentBuilder entry point that
    // SingletonC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC, so view model constructors can take retained-level and singleton
   * bindings. Each BindsModule maps a view model class key to its instance typed as ViewModel, and
   * together with HiltViewModelFactory's ViewModelModule and the ViewModelFactoriesEntryPoint this
   * lets the view model factory read those maps from this component.
   */
  @Subcomponent(
      modules = {
          AppStateViewModel_HiltModules.BindsModule.class,
          AppearanceViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          ChatBackgroundViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          MediaSettingsViewModel_HiltModules.BindsModule.class,
          NewChatViewModel_HiltModules.BindsModule.class,
          NotificationSettingsViewModel_HiltModules.BindsModule.class,
          NotificationTroubleshootViewModel_HiltModules.BindsModule.class,
          OnboardingViewModel_HiltModules.BindsModule.class,
          PackImportViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          RecoveryViewModel_HiltModules.BindsModule.class,
          RoomListViewModel_HiltModules.BindsModule.class,
          SecurityViewModel_HiltModules.BindsModule.class,
          StickerMakerViewModel_HiltModules.BindsModule.class,
          StickerPickerViewModel_HiltModules.BindsModule.class,
          StickerShelfViewModel_HiltModules.BindsModule.class,
          TimelineViewModel_HiltModules.BindsModule.class,
          UnknownEventsViewModel_HiltModules.BindsModule.class,
          VerificationViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Reached through the ViewModelComponentBuilder binding in ViewModelCBuilderModule, installed
    // one level up in ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityC whose only module is the builder module for ViewWithFragmentC; its entry
   * points expose the default view model factories to fragments and hand out builders for views
   * tied to a fragment.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC with no modules or injectors of its own, so it offers nothing beyond the
   * bindings of ActivityC and the components above it.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of FragmentC rather than ActivityC, so unlike ViewC it can also reach fragment-level
   * bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC holding activity-level modules and the builder modules for
   * FragmentC and ViewC. Extending MainActivity_GeneratedInjector gives it injectMainActivity, the
   * call for filling MainActivity's injected fields, and the view model entry points let the
   * activity obtain view model factories through this component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent,
      MainActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }
}
