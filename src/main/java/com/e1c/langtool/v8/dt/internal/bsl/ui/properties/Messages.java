package com.e1c.langtool.v8.dt.internal.bsl.ui.properties;

import org.eclipse.osgi.util.NLS;

/**
 * The Class Messages.
 */
final class Messages extends NLS {

    /** The Constant BUNDLE_NAME. */
    private static final String BUNDLE_NAME = "com.e1c.langtool.v8.dt.internal.bsl.ui.properties.messages"; //$NON-NLS-1$

    /** The Bsl property page_ check translation that not allowed to use in context. */
    public static String BslPropertyPage_Check_Variable_translation_that_not_allowed_to_use_in_context;
    
    /** The Bsl property page_if translation not set. */
    public static String BslPropertyPage_If_translation_not_set;

    /** The Bsl property page_mask implicit variables to var n. */
    public static String BslPropertyPage_Mask_implicit_variables_to_Var_N;
    
    /** The Bsl property page_clear comments for lines of code. */
    public static String BslPropertyPage_Clear_comments_for_lines_of_code;
    
    /** The Bsl property page_clear descriptions in methods documentary comments. */
    public static String BslPropertyPage_Clear_descriptions_in_methods_documentary_comments;
    
    /** The Bsl property page_string literal lines full translation priority. */
    public static String BslPropertyPage_String_literal_lines_full_translation_stored_is_priority;

    /** The Bsl property page_compute query result. */
    public static String BslPropertyPage_Compute_QueryResultSelection_properties;

    /** The Bsl property page_collect nstr code context. */
    public static String BslPropertyPage_Collect_code_context_arround_NStr;

    /** The Bsl property page_lines of code before nstr. */
    public static String BslPropertyPage_Lines_of_code_before_NStr;

    /** The Bsl property page_lines of code after nstr. */
    public static String BslPropertyPage_Lines_of_code_after_NStr;

    /** The Bsl property page_lines of code must be numbers. */
    public static String BslPropertyPage_Lines_of_code_must_be_numbers;

    /** The Bsl property page_conflicting variable translation. */
    public static String BslPropertyPage_ConflictingVariableTranslation;
    
    /** The Bsl property page_do not check. */
    public static String BslPropertyPage_Do_not_check;

    /** The Bsl property page_check dual properties. */
    public static String BslPropertyPage_Check_dual_properties;

    /** The Bsl property page_check all properties. */
    public static String BslPropertyPage_Check_all_properties;
    
    /** The Bsl property page_yes rebuild. */
    public static String BslPropertyPage_Yes_rebuild;
    
    /** The Bsl property page_build settings changed. */
    public static String BslPropertyPage_Build_settings_changed;
    
    /** The Bsl property page_build settings have been changed question. */
    public static String BslPropertyPage_Build_settings_have_been_changed_question;
    
    /** The Bsl property page_ check nstr string contains camel case words. */
    public static String BslPropertyPage_Check_NStr_string_contains_CamelCase_words;

    /** The Bsl property page_check method translation exists. */
    public static String BslPropertyPage_Check_Method_translation_exists;

    /** The Bsl property page_check function has return types. */
    public static String BslPropertyPage_Check_Function_has_return_types;

    /** The Bsl property page_load string literal query and check syntax. */
    public static String BslPropertyPage_Load_string_literal_Query_and_check_syntax;

    /** The Bsl property page_check string literal translation exists. */
    public static String BslPropertyPage_Check_String_literal_translation_exists;

    /** The Bsl property page_check string literal type ambiguity. */
    public static String BslPropertyPage_Check_String_literal_type_ambiguity;

    /** The Bsl property page_check object dynamic feature access translation exists. */
    public static String BslPropertyPage_Check_Object_dynamic_feature_access_translation_exists;

    /** The Bsl property page_check object automatically computed properties computing expression not empty. */
    public static String BslPropertyPage_Check_Object_auto_computed_feature_translation_computing_not_empty;

    /** The Bsl property page_check object feature access translation ambiguity. */
    public static String BslPropertyPage_Check_Object_feature_access_translation_ambiguity;

    /** The Bsl property page_check region translation exist. */
    public static String BslPropertyPage_Check_Region_translation_exist;

    /** The Bsl property page_check nstr translation exists. */
    public static String BslPropertyPage_Check_NStr_translation_exists;

    /** The Bsl property page_check all parameters in nstr translations exist. */
    public static String BslPropertyPage_Check_all_Params_in_NStr_translations_exist;

    /** The Bsl property page_translation exist validation. */
    public static String BslPropertyPage_Translation_exist_Validation;

    /** The Bsl property page_code quality validation. */
    public static String BslPropertyPage_Code_quality_Validation;

    /** The Bsl property page_check keys translations duplicates in string literal. */
    public static String BslPropertyPage_Check_Keys_translations_duplicates_in_string_literal;

    /** The Bsl property page_check keys translation ambiguity in string literal. */
    public static String BslPropertyPage_Check_Keys_translation_ambiguity_in_string_literal;

    /** The Bsl property page_check duplicate key structure. */
    public static String BslPropertyPage_Check_duplicate_key_structure;

    /** The Bsl property page_check tables keys have duplicate translation. */
    public static String BslPropertyPage_Check_Tables_keys_have_duplicate_translation;

    /** The Bsl property page_check variable translation exists. */
    public static String BslPropertyPage_Check_Variable_translation_exists;

    /** The Bsl property page_collect options. */
    public static String BslPropertyPage_Collect_options;

    /** The Bsl property page_extended bsl options. */
    public static String BslPropertyPage_Extended_bsl_options;

    /** The Bsl property page_enable tag part in doc comment. */
    public static String BslPropertyPage_Enable_tag_part_in_doc_comment;

    /** The Bsl property page_enable extended nstr feature keys. */
    public static String BslPropertyPage_Enable_extended_nstr_feature_keys;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Instantiates a new messages.
     */
    private Messages() {}

}
