package no.dravanor.loyaltyapp.core.util;

import no.dravanor.loyaltyapp.core.util.validation.StringValidator;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import no.dravanor.loyaltyapp.core.R;

/**
 * A helper class to simplify adding EditText and Button fields to a form layout.
 */
public final class FormBuilder {

    /**
     * Only rootView is kept; the two containers are looked up once, at construction.
     */
    private View rootView;

    // Use this view group if a field is required.
    ViewGroup requiredContainer;

    // Use this view group if a field is not required.
    ViewGroup optionalContainer;

    Runnable onSubmit;
    Integer submitButtonId;
    private Integer submitLabel;

    public FormController fieldRegistry;

    public boolean shown = false;

    public LinkedHashMap<String, FieldBuilder> fieldsByName;

    /**
     * Constructor that initializes the form using the views' root view.
     *
     * @param rootView The root view.
     */
    public FormBuilder(View rootView) {
        // Each builder gets its own fresh FormController, so registries are never shared between
        // forms.
        this(rootView, new FormController());
    }

    private FormBuilder(View rootView, FormController fieldRegistry) {
        this.fieldRegistry = fieldRegistry;

        this.shown = false;

        this.fieldsByName = new LinkedHashMap<>();

        // Initialize containers for input fields.
        this.rootView = rootView;
        // Fields are placed in one of these two groups by their required flag; either is null if
        // the layout lacks that id.
        requiredContainer = (ViewGroup)rootView.findViewById(R.id.required_fields);
        optionalContainer = (ViewGroup)rootView.findViewById(R.id.optional_fields);
    }

    /**
     * Returns the views of the registry's EditTextField entries, in the registry's iteration
     * order, which sets the IME "next" chain below.
     */
    private ArrayList<EditText> collectEditTexts() {
        ArrayList<EditText> editTexts = new ArrayList<>();
        for (FormField field : fieldRegistry.fields.values()) {
            if (field instanceof EditTextField) {
                editTexts.add((EditText) field.getView());
            }
        }
        return editTexts;
    }

    /**
     * Adds EditText field.
     *
     * @param name The field's name.
     * @return The EditTextField.
     */
    public final FieldBuilder addEditTextField(String name) {
        // The field is only configured here; it joins the form when
        // FieldBuilder.register() is called.
        FieldBuilder fieldBuilder = new FieldBuilder(new EditTextField());
        fieldBuilder.key = name;
        return fieldBuilder;
    }

    /**
     * Adds a Button to the form.
     *
     * @param name The field's name.
     * @return The ButtonField.
     */
    public final FieldBuilder addButtonField(String name) {
        FieldBuilder fieldBuilder = new FieldBuilder(new ButtonField());
        fieldBuilder.key = name;
        return fieldBuilder;
    }

    /**
     * Wires keyboard navigation and the submit button. Runs only when shown is already true;
     * otherwise it throws.
     */
    public final void show() {
        if (shown) {
            final Context context = LoyaltyApp.getInstance();

            ArrayList<EditText> editTexts = collectEditTexts();

            // Stops one short of the last field. With three edit texts, 0 points to 1 and 1 points
            // to 2, and 2 gets the submit action below.
            for (int i = 0; i < editTexts.size() - 1; i++) {
                // Drops any earlier listener so that only the last field can submit from the
                // keyboard.
                editTexts.get(i).setOnEditorActionListener(null);
                editTexts.get(i).setImeActionLabel(context.getString(R.string.action_next),
                        editTexts.get(i + 1).getId());
            }

            // With no edit texts, neither the keyboard action nor the submit button is wired.
            if (!editTexts.isEmpty()) {
                EditText lastEditText = editTexts.get(editTexts.size() - 1);
                // Unboxing requires that setSubmitAction() ran first; a null label throws
                // NullPointerException here.
                int submitLabel = FormBuilder.this.submitLabel;
                lastEditText.setImeActionLabel(LoyaltyApp.getInstance().getString(submitLabel),
                        submitButtonId);

                lastEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // IME_NULL is what a hardware Enter key reports, so Enter also submits.
                        if (actionId == submitButtonId || actionId == EditorInfo.IME_NULL) {
                            onSubmit.run();
                            handled = true;
                        }
                        return handled;
                    }
                });

                Button submitButton = (Button)rootView.findViewById(submitButtonId);
                submitButton.setText(FormBuilder.this.submitLabel);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSubmit.run();
                    }
                });
            }
        } else {
            throw new RuntimeException("You have to call show() first.");
        }
    }

    /**
     * Must be called before show(), which reads all three values.
     */
    public final void setSubmitAction(int id, int label, Runnable action) {
        submitButtonId = id;
        submitLabel = label;
        onSubmit = action;
    }

    /**
     * Fluent per-field configuration; nothing reaches the form until register() is called.
     */
    public final class FieldBuilder {

        public FormField field;

        public View fieldView;

        public ViewGroup container;

        public Integer layoutRes;

        public String key;

        public FieldBuilder(FormField formField) {
            field = formField;
        }

        /**
         * Marks the field required, which sends it to requiredContainer when registered.
         */
        public final FieldBuilder required() {
            this.field.required = true;
            return this;
        }

        /**
         * The resolved string goes into field.errorMessage, which markInvalid() applies to the
         * field; it is not the builder's key.
         */
        public final FieldBuilder setErrorMessage(int messageRes) {
            this.field.errorMessage =
                    LoyaltyApp.getInstance().getString(messageRes);
            return this;
        }

        public final FieldBuilder setValidator(StringValidator stringValidator) {
            this.field.validator = stringValidator;
            return this;
        }

        public final FieldBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * Call after required() and the other setup, since the container is chosen from required
         * at this moment. A repeated key replaces the earlier builder in fieldsByName.
         */
        public final void register() {
            FormBuilder.this.fieldsByName.put(this.key, this);
            container = field.required ?
                    FormBuilder.this.requiredContainer : FormBuilder.this.optionalContainer;
            FormBuilder.this.fieldRegistry.put(this.field, this.key);
        }
    }
}
