/*
 * Each test writes BSL text into a fresh project set to the English script variant, applies the
 * quick fix with the given problem code and label through Workbench.fix, and compares the whole
 * document text afterwards. Expected texts are text blocks, so their common indentation is
 * stripped and only the tabs and escapes inside each line remain. Dialogs a fix opens are answered
 * in advance with answerNextDialog.
 */
package com.e1c.langtool.v8.dt.bsl.ui.tests;

import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.answerNextDialog;
import static com.e1c.langtool.v8.dt.bsl.ui.tests.Workbench.page;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;


import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;


/** Quick fixes that rewrite BSL text, run on the problems the build marked. */
public class QuickfixTest {

    /**
     * Numbers the projects Fix0, Fix1 and so on, so each call gets a new project, including the
     * two calls in one test.
     */
    private static int projects;

    @AfterEach
    public void closeEditors() {
        page().closeAllEditors(false);
    }

    /**
     * Returns the editor's document text after the fix, not the file contents.
     */
    static String fix(String text, String code, String label) throws Exception {
        IFile file = Workbench.project("Fix" + projects++, "scriptVariant=ENGLISH", "src/Module.bsl", text)
            .getFile("src/Module.bsl");
        return Workbench.fix(file, code, label).getDocument().get();
    }

    @Test
    public void docCommentIsWrittenForFunctionWithoutOne() throws Exception {
        // The expected comment gives FirstName the String type, matching the string assigned to
        // it, gives LastName none, and returns String.
        assertEquals("""
            // Full name.
            //
            // Parameters:
            //  FirstName - String - First name
            //  LastName - Last name
            //
            // Returns:
            //  String - Full name
            Function FullName(FirstName, LastName)
            	FirstName = "";
            	Return FirstName;
            EndFunction
            """, fix("""
            Function FullName(FirstName, LastName)
            	FirstName = "";
            	Return FirstName;
            EndFunction
            """, "function-return-types", "Generate documentation comment"));
    }

    @Test
    public void docCommentKeepsWhatWasWrittenAndOrdersParameters() throws Exception {
        // The existing description and LastName line are kept; FirstName is inserted before it in
        // parameter order, and the return type is Number, matching Return 1.
        assertEquals("""
            // Builds the name.
            //
            // Parameters:
            //  FirstName - First name
            //  LastName - String - the family name
            //
            // Returns:
            //  Number - Full name
            Function FullName(FirstName, LastName)
            	Return 1;
            EndFunction
            """, fix("""
            // Builds the name.
            //
            // Parameters:
            //  LastName - String - the family name
            Function FullName(FirstName, LastName)
            	Return 1;
            EndFunction
            """, "function-return-types", "Generate documentation comment"));
    }

    @Test
    public void extractToStrReplaceOfAssignedLiteral() throws Exception {
        // The word becomes %Param1% in the NStr, and a StrReplace on the assigned variable puts
        // the value back; the \t escapes keep a line that holds only a tab, which a text block
        // would otherwise strip.
        assertEquals("""
            Procedure Show()
            	Text = NStr("en = 'Hello, %Param1%'");

            	Text = StrReplace(Text, "%Param1%", "UserName");
            \t
            \tEndProcedure
            """, fix("""
            Procedure Show()
            	Text = NStr("en = 'Hello, UserName'");
            EndProcedure
            """, "module-nstr-camelcase", "Extract UserName to StrReplace"));
    }

    @Test
    public void extractToStrReplaceMovesCallArgumentWithItsAnnotation() throws Exception {
        // When the NStr is a call argument, it is first assigned to a new Template1 variable, the
        // trailing @NStr annotation moves above that assignment, and \s keeps the space left after
        // the call.
        assertEquals("""
            Procedure Show()
            \t
            	// @NStr
            	Template1 = NStr("en = 'Hello, %Param1%'");

            	Template1 = StrReplace(Template1, "%Param1%", "UserName");
            \t
            	Message(Template1);\s
            EndProcedure
            """, fix("""
            Procedure Show()
            	Message(NStr("en = 'Hello, UserName'")); // @NStr
            EndProcedure
            """, "module-nstr-camelcase", "Extract UserName to StrReplace"));
    }

    @Test
    public void extractToStrTemplateAsksWhenTextHoldsAParameter() throws Exception {
        // The text already holds %1, so the fix asks before turning the word into %1 and adding
        // StrTemplate; OK accepts, and the dialog title is checked below.
        List<String> asked = answerNextDialog("OK");
        assertEquals("""
            Procedure Show()
            	Text = NStr("en = '%1 greets .%1, %1'");

            	Text = StrTemplate(Text, "UserName");
            \tEndProcedure
            """, fix("""
            Procedure Show()
            	Text = NStr("en = '%1 greets .UserName, %1'");
            EndProcedure
            """, "module-nstr-camelcase", "Extract UserName to StrTemplate"));
        assertEquals(List.of("Extract to StrTemplate"), asked);
    }

    @Test
    public void removeOneWordOrAllWords() throws Exception {
        String text = """
            Procedure Show()
            	Text = NStr("en = 'Install .NetFramework for UserName'");
            EndProcedure
            """;
        // Each call builds a new project from the same text; removing one word leaves the other
        // word and the dot before the removed one.
        assertEquals(text.replace("NetFramework", ""), fix(text, "module-nstr-camelcase",
            "Remove NetFramework"));
        // Removing all CamelCase words also drops UserName.
        assertEquals(text.replace("NetFramework", "").replace("UserName", ""), fix(text, "module-nstr-camelcase",
            "Remove all CamelCase words"));
    }

    @Test
    public void conflictingAnnotationIsRemovedAlone() throws Exception {
        String text = """
            Procedure Show()
            	Text = "SELECT 1"; // @NStr @Query
            EndProcedure
            """;
        // Only the conflicting Query annotation goes; @NStr stays.
        assertEquals(text.replace(" @Query", ""), fix(text, "string-literal-types",
            "Remove annotation Query"));
    }
}
