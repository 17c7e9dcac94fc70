#Region Public

// Returns a greeting.
Function Greeting(Name) Export
	Text = NStr("en = 'Hello'");
	Return Text;
EndFunction

Procedure ShowGreeting(Name) Export
	Try
		Message(Greeting(Name));
	Except
		Message(NStr("en = 'Error'"));
	EndTry;
EndProcedure

#EndRegion
