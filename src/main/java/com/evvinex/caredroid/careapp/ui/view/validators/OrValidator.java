/*
 * Passes an EditText when any of its validators accepts it, trying them in insertion order and
 * stopping at the first success. Each failure stores that validator's message in error2, so the
 * last one tried is reported. An empty list fails and falls back to errorMessage.
 */
package com.evvinex.caredroid.careapp.ui.view.validators;

import android.widget.EditText;

import java.util.ArrayList;

public class OrValidator extends TextValidator
{
	public ArrayList<TextValidator> validators = new ArrayList<TextValidator>();
	public String                   error2     = null;

	public OrValidator()
	{
		super(null);
	}

	public OrValidator(String errorMessage)
	{
		super(errorMessage);
	}

	public void addValidator(TextValidator e)
	{
		if (e != null)
			validators.add(e);
	}

	@Override
	public boolean check(EditText text)
	{
		for (TextValidator validator : validators)
		{
			// A validator that throws counts as a failure: the trace is printed and the loop goes
			// on.
			try
			{
				if (validator.check(text))
					return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			error2 = validator.getErrorMessage(text);
		}
		return false;
	}

	public int getCount()
	{
		return validators.size();
	}

	@Override
	public String getErrorMessage(EditText text)
	{
		return error2 == null ? errorMessage : error2;
	}
}
