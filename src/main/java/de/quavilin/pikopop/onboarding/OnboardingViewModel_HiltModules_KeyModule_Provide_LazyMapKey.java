package de.quavilin.pikopop.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay equal to OnboardingViewModel's qualified name, which keys the entry.
   */
  public static String lazyClassKeyName = "de.quavilin.pikopop.onboarding.OnboardingViewModel";

  // Typed field that ties this key class to OnboardingViewModel.
  static OnboardingViewModel keepFieldType;
}
