/*
 * Holds the localized strings for this package's quick-fix providers. The static block binds each
 * public static String field to the bundle entry of the same name when the class is first used, so
 * every field needs a matching entry.
 */
package com.e1c.langtool.v8.dt.internal.bsl.ui.quickfix;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS
{
	/**
	 * Base name of the properties bundle that NLS loads; it must match the bundle's package path
	 * and file name.
	 */
	private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.internal.bsl.ui.quickfix.messages"; //$NON-NLS-1$

	public static String FunctionReturnTypesQuickfixProvider_description;
	public static String FunctionReturnTypesQuickfixProvider_label;

	/**
	 * The InputTranslationQuickfixProvider strings are used as MessageFormat patterns. Their
	 * arguments are filled in that provider, e.g. the language name for Input_translation_in__L,
	 * or the feature text and storage description for Name__N__save_in__S.
	 */
	public static String InputTranslationQuickfixProvider_Input_translation_for_named_element_name_in__L;
	public static String InputTranslationQuickfixProvider_Input_translation_in__L;
	public static String InputTranslationQuickfixProvider_Name__N__save_in__S;
	public static String InputTranslationQuickfixProvider_Set_context_translation__T__for_platform_named_element_for__L__model_languages;
	public static String InputTranslationQuickfixProvider_Set_context_translation__T__into__L;

	public static String NstrCamelCaseWordQuikfixProvider_Extract_to_StrReplace_description;
	public static String NstrCamelCaseWordQuikfixProvider_Extract_to_StrReplace_title;
	public static String NstrCamelCaseWordQuikfixProvider_Extract_to_StrTemplate_description;
	public static String NstrCamelCaseWordQuikfixProvider_Extract_to_StrTemplate_title;
	public static String NstrCamelCaseWordQuikfixProvider_Remove_all_words_description;
	public static String NstrCamelCaseWordQuikfixProvider_Remove_all_words_title;
	public static String NstrCamelCaseWordQuikfixProvider_Remove_word_description;
	public static String NstrCamelCaseWordQuikfixProvider_Remove_word_title;
	public static String NstrCamelCaseWordQuikfixProvider_Warning_messge;
	public static String NstrCamelCaseWordQuikfixProvider_Warning_title;

	public static String StringLiteralTypeQuickfixProvider_Conflicting_type_annotation_will_be_removed;
	public static String StringLiteralTypeQuickfixProvider_Remove_annotation__0;
	public static String InputTranslationQuickfixProvider_Input_translation_for_string_literal_key__K__in__L;
	public static String InputTranslationQuickfixProvider_Input_translation__K__in__L;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class stays a holder of static fields only.
	 */
	private Messages()
	{
	}
}
