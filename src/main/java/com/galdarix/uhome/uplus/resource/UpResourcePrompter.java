package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.process.UpResourceProcessor;

/**
 * Asks the caller how a suspended task goes on: the action resumes the suspended step or cancels
 * the task.
 */
public interface UpResourcePrompter {

    void onPrompt(PromptAction action);

    class PromptAction {
        private final String name;
        protected final UpResourceTask task;
        protected final UpResourceProcessor processor;

        public PromptAction(String name, UpResourceTask task, UpResourceProcessor processor) {
            this.name = name;
            this.task = task;
            this.processor = processor;
        }

        public String getName() {
            return name;
        }

        public void resume() {
            processor.resume();
        }

        public void cancel() {
            task.cancel();
        }

        @Override
        public String toString() {
            return "PromptAction{name='" + name + "', task=" + task + "}";
        }
    }
}
